/*
 * Answers the control request with a single choice that sets the form's declarantUeoCountry
 * alpha2, short name and code to fixed values for Belarus, whatever the request or parameters
 * contain.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class UeoCountry implements Control, PaymentConstants {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition jsonDefinition = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		Choice choice = new Choice();
		// Each path is prefixed with the session form's prefix, so the values land in that form's
		// own fields.
		choice.add(form.getPrefix() + "declarantUeoCountry.alpha2", "", "BY", 0);
		choice.add(form.getPrefix() + "declarantUeoCountry.short", "", "БЕЛАРУСЬ", 0);
		choice.add(form.getPrefix() + "declarantUeoCountry.code", "", "112", 0);
		jsonDefinition.addChoice(choice);
		return jsonDefinition;
	}
}
