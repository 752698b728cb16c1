/*
 * For a declaration with exactly one ware, sets that ware's customCost to the declaration exchange
 * rate divided by the currency ratio, times the total cost. The method returns an empty JSON
 * definition on every path, so no choices go back to the client.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Контрол ГТД: 23 графа. Для декларации с одним товаром пересчитывает таможенную стоимость товара
 * по курсу валюты декларации и общей стоимости.
 */
public class TDOneWare23Control implements Control{

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance dec = form.getInstance();
		Collection<Instance> wares = Util.getCollection(dec, "wares");
		// Any other ware count leaves the form unchanged. A missing or zero rate, ratio or total
		// cost also returns without changes.
		if (wares.size() == 1){
			Double rate = (Double)Util.get(dec, "currencyExchange.currency");
			if (rate == null || rate == 0){
				return def;
			}
			Integer ratio = (Integer)Util.get(dec, "currencyRatio");
			if (ratio == null || ratio == 0){
				return def;
			}
			Double totalCost = (Double)Util.get(dec, "totalCost");
			if (totalCost == null || totalCost == 0){
				return def;
			}
			
			// Each value is turned into a BigDecimal through its string form, so the Double's
			// decimal text is used. Example: rate 3.2, ratio 100 and total 1500 give 3.2/100 =
			// 0.032, and 0.032 × 1500 = 48, then half-up rounding to the default currency scale.
			BigDecimal res = new BigDecimal(rate + "");
			res = MathUtil.divideAsIs(res, new BigDecimal(ratio + ""));
			res = res.multiply(new BigDecimal(totalCost + ""));
			res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);
			// Only the in-memory ware is set here; this method never calls store.
			Util.set(wares.iterator().next(), res.doubleValue(), "customCost");
		}
		return def;
	}

}
