/*
 * Calls ComputeContractCostControl2.updateCost for each ware in the form's wares collection. It
 * names invoiceCost, DealCurrencyRate.currency, DealCurrencyQuantity and contractCost as the
 * fields to use.
 */
package com.torvaren.customs.controls.dcc1;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class UpdateCostsInWaresControl implements Control {
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Collection<Instance> wares = (Collection) form.getValue("wares");
		// Each ware is passed to updateCost separately. An empty collection changes nothing, and
		// nothing is ever added to the returned JSON.
		for (Instance ware : wares) {
			ComputeContractCostControl2.updateCost(ware, "invoiceCost", "DealCurrencyRate.currency", "DealCurrencyQuantity", "contractCost");
		}
		return def;
	}
}
