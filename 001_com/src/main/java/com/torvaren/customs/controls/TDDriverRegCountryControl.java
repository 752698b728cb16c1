/*
 * Adds one rule on top of the synchronize step for the driver registration country. The form is
 * updated and the parent control builds the response first; then, if the declaration's driver
 * registration country code is 112, a choice is appended that sets the driver identity card code
 * to 03.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class TDDriverRegCountryControl extends SynchronizeControl{

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, 
			HttpServletResponse response, Parameters param) throws Exception {

		Form form = (Form) ctx.getSessionObject("_form");
		// The form is updated before the code check so that the check reads the value just
		// submitted rather than the stored one.
		form.update(param);
		JSONDefinition definition = super.control(ctx, mapping, request, response, param);
		Instance dec = form.getInstance();
		if ("112".equals(Util.get(dec, "driverRegCountry.code"))){
			Choice ch = new Choice();
			ch.add("driverIdentityCard.code", "", "03", 0);
			definition.addChoice(ch);
		}
		return definition;
	}
}
