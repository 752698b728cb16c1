/*
 * Forces a ware's benefit, additional cost, duty payment and other outlay fields to be
 * non-positive by replacing each present value with minus its absolute value. Each changed value
 * is stored on the ware, reported through one shared choice and written into the request
 * parameters under the form prefix. Fields that are null are left untouched.
 */
package com.torvaren.customs.controls.dcc2;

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

public class MakeMinusSumControl implements Control {
	
	/**
	 * Names of the ware fields that this control turns negative; they are also among the fields
	 * summed into totalVCost.
	 */
	private static final String[] WHAT = {
		"benefit", "additionalCost", "dutyPayments", "otherOutlay"
	};

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		String prefix = (form.getPrefix()==null||form.getPrefix().length()==0) ? "" : form.getPrefix() + ".";
		Choice ch = new Choice();
		for ( String name : WHAT ) {
			Double d = (Double) Util.get(ware, name);
			if ( d != null ) {
				// For example, both 150 and -150 become -150, so running the control again changes
				// nothing.
				d = -Math.abs(d);
				ch.add(name, "", d, 0);
				def.addChoice(ch);
				Util.set(ware, d, name);
				param.put(prefix + name, Format.c(d));
			}
		}
		def.addChoice(ch);
		return def;
	}

}
