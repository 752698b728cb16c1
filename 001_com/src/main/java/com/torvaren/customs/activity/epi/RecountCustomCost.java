/*
 * Recomputes customCost for each ware consignment of an EpiAutoDeclaration from its totalCost, its
 * exchange rate and the currency's scale on the declaration date. Other declaration types are left
 * unchanged. The static set entry point can be called without a form.
 */
package com.torvaren.customs.activity.epi;

import com.torvaren.customs.controls.CurrencyExchange;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class RecountCustomCost implements Activity {
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		Instance in = form.getInstance();
		set(ctx, in);
	}

	public static void set(Context ctx, Instance dec) {
		if (Util.instanceOf(dec, "EpiAutoDeclaration")) {
			Date date = (Date)Util.get(dec, "declarationDate");
			Collection<Instance> wareConsignment = Util.getCollection(dec, "wareConsignment");
			if (wareConsignment != null) {
				for (Instance wareCon : wareConsignment) {
					recount(ctx, wareCon, date);
				}
			}
		}
	}
	
	private static void recount(Context ctx, Instance wareCon, Date date) {
		String currencyCode = (String)Util.get(wareCon, "currency.code");
		Instance exchange = CurrencyExchange.find(ctx, currencyCode, date);
		Integer ratio = (Integer)Util.get(exchange, "scale");
		// A missing or zero scale on the exchange record falls back to the quantity CurrencyUtil
		// gives for the currency code and date.
		if (ratio == null || ratio == 0) {
			ratio = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(currencyCode, date);
		}
		Double rate = (Double)Util.get(wareCon, "currencyExchange.currency");
		// The default currency always uses rate 1, whatever rate is stored.
		if (CurrencyUtil.isDefaultCurrency((String)Util.get(wareCon, "currency.code"))) {
			rate = new Double(1);
		}
		// A missing or zero rate or totalCost leaves customCost as it was.
		if (rate == null || rate == 0) return;
		Double total = (Double)Util.get(wareCon, "totalCost");
		if (total == null || total == 0) return;
		// The amounts go through their decimal strings. For example, rate 30.5 per scale 100 and
		// totalCost 200 give 30.5 / 100 × 200 = 61, which is then rounded half-up to the default
		// currency scale.
		BigDecimal res = new BigDecimal("" + rate);
		res = MathUtil.divideAsIs(res, new BigDecimal("" + ratio));
		res = res.multiply(new BigDecimal("" + total));
		res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(wareCon), BigDecimal.ROUND_HALF_UP);
		Util.set(wareCon, res.doubleValue(), "customCost");
	}
}
