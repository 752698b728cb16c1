/*
 * Copies ALLOW_NUMBER from the session settings map "_settings_value_" into the instance's
 * acceptNumber, passing it through Util.truncate for that field first.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SetAcceptNumber implements Activity {

	@SuppressWarnings("unchecked")
	public void process(Context ctx, 
						ActionMapping mapping, 
						HttpServletRequest request, 
						HttpServletResponse response, 
						Parameters param) throws Exception {
		
		Form form = (Form) ctx.getSessionObject("_form");		
		// If the settings map is missing from the session, map is null and set fails when it reads
		// ALLOW_NUMBER.
		Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		Instance in = form.getInstance();
		
		set(in, map);
	}
	
	/**
	 * Util.truncate gets the target attribute name along with the value, and the result is written
	 * to the same acceptNumber attribute.
	 */
	public static void set(Instance in, Map<String, String> map) {
		Util.set(in, Util.truncate(in, map.get("ALLOW_NUMBER"), "acceptNumber"), "acceptNumber");
	}
}
