/*
 * Checks the CurrencyDate just submitted on the form and adds a warning message when
 * Format.isCurrent reports that it is not the current date. The check only warns: the date is
 * kept, and the definition is returned either way.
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

/**
 * проверяет CurrencyDate на актуальность
 * */

public class CheckCurrencyDateControl implements Control{

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		
		form.update(param);
		Instance dec = form.getInstance();
		
		Date date = (Date)Util.get(dec, "CurrencyDate");
		
		// The message shows the date as Format.c renders it, so the user sees which value was
		// flagged.
		if(!Format.isCurrent(date)){
			def.addMessage("Обратите внимание! Введенная дата ["+Format.c(date)+"] не равна текущей!");
		}
		return def;
	}

	
}
