/*
 * Extends the inherited ComputeSumControl with m5customsRubCost as the target and twelve source
 * fields, then converts that rouble cost to m5customsContractCost. Its control runs the inherited
 * control first and adds the conversion's choice to the same definition. The static method can
 * also be called directly with an instance.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.dcc1.ComputeSumControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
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

public class M5ComputeCustomsRubCostControl extends ComputeSumControl implements Control {

	/**
	 * Holds the eight fields of M5ComputeG11SumControl plus m5g13 to m5g16.
	 */
	private static final String[] sumProperties = {"m5g12", "m5g11a", "m5g11b", "m5g12a", "m5g12b", "m5g12v", "m5g12g", "m5g12j", "m5g13", "m5g14", "m5g15", "m5g16"};

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = super.control(ctx, mapping, request, response, param);
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		control(ware, def);
		return def;
	}

	public static void control(Instance ware, JSONDefinition def) {
		// A missing m5customsRubCost counts as zero, so the contract cost becomes 0.00 whenever a
		// rate exists.
		Double customsRubCost = (Util.get(ware, "m5customsRubCost") == null ? new Double(0) : (Double) Util.get(ware, "m5customsRubCost"));

		Double currency = (Double) Util.get(ware, "declaration.currencyExchangeUSD.currency");
		// Without a nonzero USD rate the method returns, leaving the contract cost unchanged and
		// adding no choice.
		if ((currency == null) || (currency.doubleValue() == 0)) {
			return;
		}
		// Divides to two decimals; for example, 7350 / 73.5 gives 100.00.
		BigDecimal res = MathUtil.divide(BigDecimal.valueOf(customsRubCost.doubleValue()), BigDecimal.valueOf(currency.doubleValue()), 2);
		Util.set(ware, res.doubleValue(), "m5customsContractCost");
		Choice ch = new Choice();
		ch.add("m5customsContractCost", "", res, 0);
		def.addChoice(ch);
	}

	protected String getPropertyOfSum() {
		return "m5customsRubCost";
	}

	protected String[] getSumProperties() {
		return sumProperties;
	}
}
