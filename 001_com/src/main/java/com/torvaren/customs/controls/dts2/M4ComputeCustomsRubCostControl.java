/*
 * Computes a ware's rouble customs cost as (m4g11 − m4g16) × m4g17, rounds it to the declaration's
 * default currency scale, writes it to m4customsRubCost and returns it as a choice. When the
 * declaration's USD rate is set and nonzero, the rounded value is divided by that rate to two
 * decimals and written to m4customsContractCost as a second choice. The request entry applies the
 * parameters to the session form before it hands the form's instance to the static method.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class M4ComputeCustomsRubCostControl implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		control(ware, def);
		return def;
	}

	public static void control(Instance ware, JSONDefinition def) {
		BigDecimal res = BigDecimal.ZERO;
		Double g11 = (Double) Util.get(ware, "m4g11");
		if (g11 != null) {
			res = res.add(BigDecimal.valueOf(g11.doubleValue()));
		}
		Double g16 = (Double) Util.get(ware, "m4g16");
		if (g16 != null) {
			res = res.subtract(BigDecimal.valueOf(g16.doubleValue()));
		}
		Double g17 = (Double) Util.get(ware, "m4g17");
		// A missing or zero m4g17 makes the result zero whatever m4g11 and m4g16 hold; otherwise,
		// for example, 1000 − 200 = 800, and 800 × 0.5 gives 400.
		if ((g17 == null) || (g17.doubleValue() == 0)) {
			res = BigDecimal.ZERO;
		} else {
			res = res.multiply(new BigDecimal(g17.doubleValue()));
		}
		Instance decl = (Instance) Util.get(ware, "declaration");
		res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(decl), BigDecimal.ROUND_HALF_UP);
		Util.set(ware, res.doubleValue(), "m4customsRubCost");
		Choice ch = new Choice();
		ch.add("m4customsRubCost", "", res, 0);
		def.addChoice(ch);
		Double currency = (Double) Util.get(ware, "declaration.currencyExchangeUSD.currency");
		// With no usable rate, m4customsContractCost keeps its old value and no second choice is
		// added.
		if ((currency != null) && (currency.doubleValue() != 0)) {
			res = MathUtil.divide(res, BigDecimal.valueOf(currency.doubleValue()), 2);
			Util.set(ware, res.doubleValue(), "m4customsContractCost");
			ch = new Choice();
			ch.add("m4customsContractCost", "", res, 0);
			def.addChoice(ch);
		}
	}
}
