/*
 * For customs procedures "22" and "35", sends a Choice that blanks the account, bank and payer
 * fields on the page. Any other procedure code gets an empty definition. Only the client values
 * are cleared; the form's instance is read but not changed.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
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

/**
 * Для таможенных процедур 22 и 35 очищает счёт, банк и плательщика.
 * */
public class CheckB22And35Control implements Control, PaymentConstants{

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		
		Form form = (Form)ctx.getSessionObject("_form");
		
		Instance in = form.getInstance();
		
		String code = (String) Util.get(in, "mode.code");
		
		// Putting the constant first means a missing mode code simply matches neither value
		// instead of failing.
		if("22".equals(code) || "35".equals(code)){
			Choice ch = new Choice();
			
			ch.add("accountCode", "", "", 0);
			ch.add("bank.code", "", "", 0);
			ch.add("payer.code", "", "", 0);
			def.addChoice(ch);
		}
		return def;
	}

}
