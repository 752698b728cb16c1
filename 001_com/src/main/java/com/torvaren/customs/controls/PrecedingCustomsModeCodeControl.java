/*
 * Applies the posted parameters to the session form, then tests three fields on its instance. Only
 * when all three conditions hold does the returned definition carry a client-side call to open the
 * date dialog. Otherwise the definition is returned empty.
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

public class PrecedingCustomsModeCodeControl implements Control{
	
	/** Выводит диалоговое окно с датой при режиме 40 после режима 53, если поле surchargeDate пусто */
	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		// Updating first makes the check see the values just sent from the page rather than the
		// earlier session state.
		form.update(param);
		Instance ware = form.getInstance();
		if((Util.isEquals(ware, "MainCustomsModeCode.code", "40") 
				&& Util.isEquals(ware, "PrecedingCustomsModeCode.code", "53")
				&& Util.isEmptyOrNull(ware, "declaration.surchargeDate"))){
			// This script runs in the browser after the response is handled. No message or choice
			// is added.
			def.addRunAfter("getTop().work.workInside.showDialogWithDate()");
		}
		return def;
	}		
}
