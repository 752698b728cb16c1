/*
 * Computes contractCost from the deal currency as DealCurrencyRate.currency times invoiceCost
 * divided by DealCurrencyQuantity, rounded half up to the declaration's default currency scale.
 * control fixes the field names. calcCost reports the result as a choice and as a formatted
 * request parameter. The public updateCost does the arithmetic and writes the target field, so
 * callers can reuse it with other field names and no form.
 */
package com.torvaren.customs.controls.dcc1;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Расчет п. «Контрактная цена» (графа 11 ДТ)
 *
 */
public class ComputeContractCostControl2 implements Control {

    public JSONDefinition control(Context ctx, ActionMapping actionMapping, HttpServletRequest req, HttpServletResponse res, Parameters params) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(params);
        calcCost(def, params, form, "invoiceCost", "DealCurrencyRate.currency", "DealCurrencyQuantity", "contractCost");
        return def;
    }

	/**
	 * Takes the instance from the form after the caller's form.update, so the computation sees the
	 * submitted values.
	 */
	private static void calcCost(JSONDefinition def, Parameters params, Form form, String sourceCost, String declCurrencyRate, String declCurrencyQuant, String targetCost) {
		Instance ware = form.getInstance();

		BigDecimal res = updateCost(ware, sourceCost, declCurrencyRate, declCurrencyQuant, targetCost);

		Choice ch = new Choice();
		ch.add(targetCost, "", res, 0);
		def.addChoice(ch);

		// An empty or null prefix adds nothing; otherwise the prefix and a dot lead the parameter
		// key.
		String prefix = (form.getPrefix()!=null && form.getPrefix().length()!=0) ? (form.getPrefix()+ ".") : "";
		params.put(prefix + targetCost, Format.c(new Double(res.doubleValue())));
	}

	public static BigDecimal updateCost(Instance ware, String sourceCost, String declCurrencyRate, String declCurrencyQuant, String targetCost) {
		Double invoice = (Double) Util.get(ware, sourceCost);
		if (invoice == null) {
			invoice = new Double(0);
		}

		// Rate and quantity are read from the declaration instance reached through the ware's
		// declaration field, not from the ware itself.
		Instance dec = (Instance) Util.get(ware, "declaration");
		Double rate = (Double) Util.get(dec, declCurrencyRate);
		if (rate == null) {
			rate = new Double(0);
		}

		Integer ratio = (Integer) Util.get(dec, declCurrencyQuant);
		// A missing or zero quantity becomes 1 and is stored on the declaration, so the division
		// never sees zero. For example, rate 2.5, invoice 400 and quantity 1 give 1000.
		if (ratio == null || ratio.doubleValue() == 0) {
			ratio = 1;
			Util.set(dec, ratio, declCurrencyQuant);
			dec.store();
		}

		BigDecimal res1 = BigDecimal.valueOf(rate.doubleValue()).multiply(BigDecimal.valueOf(invoice.doubleValue()))
				.divide(BigDecimal.valueOf(ratio.intValue()), MathUtil.MATH_CONTEXT)
				.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);
		Double cost = new Double(res1.doubleValue());

		Util.set(ware, cost, targetCost);

		return res1;
	}
}
