/*
 * Computes customsRubCost for a ware as a signed sum of its total cost fields and, when a USD rate
 * is known, derives customsContractCost from it. The instance control merges request parameters
 * into the session form and delegates to the static control. The static control writes both
 * results back into the ware and adds one choice per computed field to the definition.
 */
package com.torvaren.customs.controls.tcdcc1;

import com.torvaren.customs.controls.Control;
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

/**
 * Установка customsRubCost и customsContractCost
 *
 */
public class Compute23Control implements Control {
	
	/**
	 * Fields summed into customsRubCost; each is paired with the sign at the same index of
	 * indexes.
	 */
	protected static String[] sumProperties = {"totalRubCost", "totalBCost", "totalVCost"};
	/**
	 * Signs for sumProperties: totalRubCost and totalBCost are added and totalVCost is subtracted,
	 * so 1000, 200 and 50 give 1150.
	 */
	protected static int[] indexes = {1, 1, -1};

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		BigDecimal res = new BigDecimal("0");
		res = res.setScale(0, BigDecimal.ROUND_HALF_UP);

		control(ware, def);
		return def;
	}
	
	public static void control(Instance ware, JSONDefinition def) {
		BigDecimal res = new BigDecimal("0");
		for(int i = 0; i < sumProperties.length; i++) {
			Double number = (Double) Util.get(ware, sumProperties[i]);
			// пустое значение обрабатываем как нулевое
			if(number != null && number != 0) {
				res = res.add(new BigDecimal(number).multiply(new BigDecimal(indexes[i])));
			}
		}
		Choice ch = new Choice();
		// The choice carries the ruble total exactly as summed, with no rounding applied here.
		ch.add("customsRubCost", "", res, 0);
		def.addChoice(ch);
		Util.set(ware, new Double(res.doubleValue()), "customsRubCost");

		Double currency = (Double) Util.get(ware, "declaration.currencyExchangeUSD.currency");
		// With a missing or zero rate no contract cost choice is added and the ware's existing
		// customsContractCost is left untouched.
		if(currency != null && currency != 0.0) {
			res = MathUtil.divide(res, new BigDecimal(currency.doubleValue()), 2);
			ch = new Choice();
			ch.add("customsContractCost", "", res, 0);
			def.addChoice(ch);
			Util.set(ware, new Double(res.doubleValue()), "customsContractCost");	
		}

	}

}
