/*
 * Copies the gross weight from the session form into grossWeightDetailed, stores the form
 * instance, and returns the value as a single choice so the page field matches.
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

public class GrossWeightControl implements Control {

	@Override
	public JSONDefinition control(Context ctx,
			ActionMapping mapping,
			HttpServletRequest request,
			HttpServletResponse response,
			Parameters param) throws Exception {
		
		JSONDefinition def = new JSONDefinition();
		
		Form form = (Form) ctx.getSessionObject("_form");
		// Parameters are applied first, so the weight read below is the one just submitted.
		form.update( param );
		
		Double gr = (Double) Util.get(form.getInstance(), "grossWeight");
		
		Util.set(form.getInstance(), gr, "grossWeightDetailed");
		
		form.getInstance().store();
		
		Choice ch = new Choice();
		
		ch.add("grossWeightDetailed", "", gr, 0);
		
		def.addChoice(ch);
		
		return def;
	}
}
