/*
 * Runs the Fill9_14Control handling, then passes its result to the static
 * FillAgentNameControl.control, which adds a customAgent.name choice taken from a declarant.name
 * value.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class Fill9_14AndAgentNameControl extends Fill9_14Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		JSONDefinition def = super.control(ctx, mapping, request, response, param);
		return FillAgentNameControl.control(def); 
	}

}
