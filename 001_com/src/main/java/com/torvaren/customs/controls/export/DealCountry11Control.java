/*
 * Applies the request to the session form, then checks the deal operation code on the updated
 * instance. On a match it sends two separate Choice objects, one per field; otherwise the returned
 * definition is empty.
 */
package com.torvaren.customs.controls.export;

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
import org.configurator.Instance;

/**
 * Контроль при обновлении. Если код операции сделки равен "502" или "503",
 * то код страны и код региона контрагента становятся равными 000.
 */
public class DealCountry11Control implements Control{

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		Form form = (Form) ctx.getSessionObject("_form");
		// The update comes first so isZero sees the operation code entered in this very request.
		form.update(param);
		Instance in = form.getInstance();
		JSONDefinition definition = new JSONDefinition();
		if(isZero(in)){
			Choice ch = new Choice();
			ch.add(form.getPrefix()+"contractorCountry.code", "", "000", 0);
			definition.addChoice(ch);
			ch = new Choice();
			ch.add(form.getPrefix()+"contractorRegion.code", "", "000", 0);
			definition.addChoice(ch);
		}
		return definition;
	}
	
	/**
	 * Compares the code exactly, with no trimming or case change; a null code gives false.
	 */
	private boolean isZero(Instance dec){
		String tmp = (String) Util.get(dec, "dealOperation.code");
		if (tmp!=null&&(tmp.equals("502")||tmp.equals("503"))) return true;
		else return false;
	}

}
