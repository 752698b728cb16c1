/*
 * Copies the declaration's currently selected currency code into beforeCurrency.code. The value is
 * written to the session form instance, which is then stored, and is also sent back to the client
 * as a choice.
 */
package com.torvaren.customs.controls.kdt;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class ChangeCurrencyBControl implements Control{
	@Override
	public JSONDefinition control(
		    Context ctx,
		    ActionMapping mapping,
		    HttpServletRequest request,
		    HttpServletResponse response,
		    Parameters param) 
		    throws Exception 
	{
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		// Request parameters are applied first, so a currency just picked on the page is the one
		// read below.
		form.update(param);
		
		String code = (String) Util.get(form.getInstance(), "currency.code");
		// With no currency selected, the empty definition is returned and nothing is written or
		// stored.
		if(code == null){
			return def;
		}
		
		Choice ch = new Choice();
		ch.add("beforeCurrency.code", "", code, 0);
		def.addChoice(ch);
		Util.set(form.getInstance(), code, "beforeCurrency.code");
		form.getInstance().store();
		return def;
	}
}
