/*
 * Recomputes the declaration's DebtReturnSumm after applying the posted parameters to the session
 * form. It does so by calling ComputeExtraChargesControl.setDebtReturnSumm and returns an empty
 * JSONDefinition, so the response carries no choices or messages.
 */
package com.torvaren.customs.controls.fccp;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class ComputeDebtReturnSumControl implements Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		
		JSONDefinition def = new JSONDefinition();
		
		
		Form form = (Form)ctx.getSessionObject("_form");
		// The form must absorb the request parameters before its instance is read, otherwise the
		// sum is computed from the previous submission's values.
		form.update(param);		
		Instance recalc = form.getInstance();	

		Instance dec = (Instance) Util.get(recalc, "declaration");
		// Results are written straight into the declaration instance, so nothing needs to be
		// returned here.
		ComputeExtraChargesControl.setDebtReturnSumm(dec);

		return def;
	}



}
