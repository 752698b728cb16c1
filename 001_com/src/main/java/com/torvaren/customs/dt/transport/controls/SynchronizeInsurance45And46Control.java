/*
 * Copies the insurance cost group (currency code, quantity, rate and amount) from the 45 fields
 * into the matching insurance46 fields of the "data" form's declaration. It returns the four
 * copied values as one Choice for the page.
 */
package com.torvaren.customs.dt.transport.controls;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SynchronizeInsurance45And46Control implements Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
	throws Exception {
		
		JSONDefinition json = new JSONDefinition();
		
		Form form = (Form)ctx.getSessionObject("data");
		// Request parameters are applied first, so the copy uses the insurance values the user has
		// just entered.
		form.update(param);
		final Instance in = form.getInstance();
		
		// Each insurance46 field is overwritten with its 45 counterpart, replacing any value
		// entered for 46 before.
		Util.set(in, Util.get(in, "insuranceCostCurrency.code"), "insurance46CostCurrency.code");
		Util.set(in, Util.get(in, "insuranceCostCurrencyQuantity"), "insurance46CostCurrencyQuantity");
		Util.set(in, Util.get(in, "insuranceCostCurrencyRate.currency"), "insurance46CostCurrencyRate.currency");
		Util.set(in, Util.get(in, "insuranceCost"), "insurance46Cost");
		
		Choice cho = new Choice();
		// The values are read back from the 46 fields after copying, so the page receives what the
		// instance now holds.
		cho.add("insurance46CostCurrency.code", "", Format.c((Object)Util.get(in, "insurance46CostCurrency.code")),0);
		cho.add("insurance46CostCurrencyQuantity", "", Format.c((Object)Util.get(in, "insurance46CostCurrencyQuantity")),0);
		cho.add("insurance46CostCurrencyRate.currency", "", Format.c((Object)Util.get(in, "insurance46CostCurrencyRate.currency")),0);
		cho.add("insurance46Cost", "", Format.c((Object)Util.get(in, "insurance46Cost")),0);
		
		json.addChoice(cho);

		return json;		
	}

}
