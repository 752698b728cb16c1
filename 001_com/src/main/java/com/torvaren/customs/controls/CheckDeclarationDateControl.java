/*
 * Warns when the declaration date on the session form is not today. Request parameters are applied
 * to the form and the date field is read. If Format.isCurrent rejects the date, a message quoting
 * it as formatted by Format.c is added. The form itself is left unchanged.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CheckDeclarationDateControl implements Control {

	/**
	 * Контрол выбора даты таможенной декларации
	 * проверка на текущую дату 
	 */

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");		
		form.update(param);
		// Forms whose "main" meta value is "vdt" keep the date in fillerSignDate; all other forms
		// use declarationDate.
		String filedName = "vdt".equals(form.getFirstValueOfMeta("main")) ? "fillerSignDate" : "declarationDate";
		Instance dec=form.getInstance();
		Date date= (Date)Util.get(dec, filedName);
		if(!Format.isCurrent(date)){
			def.addMessage(
					new StringBuilder("Обратите внимание! Введенная дата [")
						.append(Format.c(date))
						.append("] не равна текущей!")
						.toString());
		}		
		return def;
	}
	
}
