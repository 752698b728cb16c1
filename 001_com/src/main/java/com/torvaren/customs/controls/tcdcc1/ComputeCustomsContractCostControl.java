/*
 * Derives customsContractCost for a ware by dividing its customsRubCost by the USD rate stored on
 * the owning declaration. The instance control first applies request parameters to the session
 * form. It then hands the form instance to the static control, which updates the ware and reports
 * the new values as one choice in the definition.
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
 * Расчет customsContractCost через курс доллара и, то бишь, проставляет currencyExchangeUSD.currency, если необходимо.
 *
 */
public class ComputeCustomsContractCostControl implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping, 
			HttpServletRequest request, HttpServletResponse response, 
			Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		control(ware, def);
		return def;
	}
	
	public static void control(Instance ware, JSONDefinition def) {
		BigDecimal res = null;
		Choice ch = new Choice();
		Instance dec = (Instance) Util.get(ware, "declaration");
		Double customsRubCost = (Double) Util.get(ware, "customsRubCost");
		// A missing ruble cost counts as zero, so the division below yields zero instead of
		// failing on null.
		if (customsRubCost == null)
			customsRubCost = new Double(0);
		Double currencyUSD = (Double) Util.get(dec, "currencyExchangeUSD.currency");
		
		// Without a usable rate the division cannot run. Both the rate and the contract cost are
		// set to zero in the data and in the choice, and the method returns early.
		if (currencyUSD == null || currencyUSD.doubleValue() == 0.0) {
			// нулевое значение - чтобы затереть возможное неправильное значение
			ch.add("currencyExchangeUSD.currency", "", 0, 0);
			Util.set(dec, new Double (0), "currencyExchangeUSD.currency");
			ch.add("customsContractCost", "", 0, 0);
			Util.set(ware, new Double(0), "customsContractCost");
			def.addChoice(ch);				
			return;
		}
		
		// The value 2 is passed to MathUtil.divide with the ruble cost and the rate, and the
		// result is stored as a Double.
		res = MathUtil.divide(
				new BigDecimal(customsRubCost.doubleValue()), 
				new BigDecimal(currencyUSD.doubleValue()), 2);

		ch.add("customsContractCost", "", res, 0);
		def.addChoice(ch);
		Util.set(ware, new Double(res.doubleValue()), "customsContractCost");
	}
	

}
