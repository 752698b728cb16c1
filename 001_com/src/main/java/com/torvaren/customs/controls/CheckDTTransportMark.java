/*
 * Handles a change of the transport mark code on the session form. After request parameters are
 * applied, the codes "000" and "999" are answered directly with a Choice that keeps the code and
 * sets the name to "НЕ ОПРЕДЕЛЕНО". Any other code goes to SynchronizeControl.control.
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

public class CheckDTTransportMark extends SynchronizeControl {

	/**
	 * Контрол выбора отметки о транспорт платф.
	 * в зависимости от результата ищетя интерфейс для модификации поля транспортная платформа
	 */

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");		
		form.update(param);
		Instance in=form.getInstance();
		
		Object code=Util.get(in, "transportMarkCode.code");
		
		// equals is called on the literal, so a null code takes the else branch instead of
		// throwing.
		if ("000".equals(code) || "999".equals(code)){			
			Choice ch = new Choice();
			// The cast cannot fail, since only a String can equal a String literal.
			ch.add("transportMarkCode.code", "", (String)code, 0);
			ch.add("transportMarkCode.name", "", "НЕ ОПРЕДЕЛЕНО", 0);
			def.addChoice(ch);		
					
			return def;
		}else{
			return super.control(ctx, mapping, request, response, param);
		}
		
	}

}
