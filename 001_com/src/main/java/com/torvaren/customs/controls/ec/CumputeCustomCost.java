/*
 * Computes customCost for one form row as the exchange rate divided by the rate's quantity, times
 * invoiceCost, rounded to the declaration's default currency scale. The value is stored on the
 * row, persisted with store() and returned as a choice. Rate and quantity come from
 * CurrencyExchange.find for currencyCode.code on the declaration date, and CurrencyUtil supplies
 * the quantity when it is missing or zero. An empty definition is returned when the declaration
 * date is empty, or when the rate or invoice is missing or zero.
 */
package com.torvaren.customs.controls.ec;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.CurrencyExchange;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CumputeCustomCost implements Control {

	/**
	 * Holds the context from the latest control or compute call; compute(Form) depends on one of
	 * those having run first.
	 */
	public static Context ctx;

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		CumputeCustomCost.ctx = ctx;
		return compute(ctx, form);
	}

	public static JSONDefinition compute(Form form) {
		return compute(ctx, form);
	}

	public static JSONDefinition compute(Context ctx, Form form) {
		CumputeCustomCost.ctx = ctx;
		JSONDefinition def = new JSONDefinition();

		Instance declaration;
		Instance ins = form.getInstance();
		declaration = (Instance) Util.get(ins, "declaration");
		if (Util.isEmptyOrNull(declaration, "declarationDate")) {
			return def;
		}
		Date date = (Date) Util.get(declaration, "declarationDate");

		String currencyCode = (String) Util.get(ins, "currencyCode.code");
		Instance ex = CurrencyExchange.find(ctx, currencyCode, date);
		Integer ratio = (Integer) Util.get(ex, "scale");
		if ((ratio == null) || (ratio.intValue() == 0)) {
			ratio = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(currencyCode, date);
		}

		Double rate = (Double) Util.get(ex, "currency");
		// This test reads currency.code, not the currencyCode.code used for the lookup; a default
		// currency forces the rate to 1.
		if (CurrencyUtil.isDefaultCurrency((String) Util.get(ins, "currency.code"))) {
			rate = new Double(1.0D);
		}
		if ((rate == null) || (rate.doubleValue() == 0)) {
			return def;
		}
		Double invoice = (Double) Util.get(ins, "invoiceCost");
		if ((invoice == null) || (invoice.doubleValue() == 0)) {
			return def;
		}
		BigDecimal res = new BigDecimal(rate + "");

		res = MathUtil.divideAsIs(res, new BigDecimal(ratio + ""));

		// For example, a rate of 2500 for 100 units with an invoice of 40 gives 25 × 40 = 1000.
		res = res.multiply(new BigDecimal(invoice + ""));
		res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(declaration), BigDecimal.ROUND_HALF_UP);

		Util.set(ins, new Double(res.doubleValue()), "customCost");
		ins.store();

		Choice ch = new Choice();
		ch.add("customCost", "", res, 0);
		def.addChoice(ch);
		return def;
	}
}
