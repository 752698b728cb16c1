/*
 * Runs the inherited synchronize control first, then reads the field named by the currentName
 * parameter from the session form's instance. If that value equals the placeholder chosen for the
 * field, every message the superclass produced is dropped from the returned definition.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/** Удаляет сообщения, если значение текущего поля равно '-' для privilege3.code или '--' для остальных полей */
public class PrivilegeClassifierControl extends SynchronizeControl{
	
	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{

		// The superclass must run first, since its messages are what may be cleared below.
		JSONDefinition def = super.control(ctx, mapping, request, response, param);
		
		Form f = (Form)ctx.getSessionObject("_form");
		Instance in = f.getInstance();
		
		String field = param.getParameterValue("currentName");
		if( field != null && !"".equals(field)) {
			// The field value is cast to String, so a field holding another type throws
			// ClassCastException here.
			String value = (String)Util.get(in, field);
			// Example: privilege3.code holding "-" clears the messages, but privilege1.code
			// holding "-" does not, because it needs "--".
			String dash = field.equals("privilege3.code") ? "-" : "--";
			
			if(value != null && value.equals(dash)) {
                def.getMessages().clear();
            }
            
		}
		return def;
	}
}
