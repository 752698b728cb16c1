/*
 * Applies the surcharge date entered on the declaration form through
 * SurchargeUtil.applySurchargeDate, then has the client reload the page holding the surcharge
 * list.
 */
package com.torvaren.customs.controls.dt;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.SurchargeUtil;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SurchargeDateControl implements Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		// Posted values are merged first, so surchargeDate is the one just entered. It is null
		// when the field is empty.
		form.update(param);
		Instance decl = form.getInstance();
		Date surchargeDate = (Date) Util.get(decl, "surchargeDate");
		SurchargeUtil.applySurchargeDate(ctx, decl, surchargeDate);
		// setLast for the surcharge list is called both before and after the reload, so the
		// reloaded page receives the same call.
		def.addRunAfter("getTop().setLast('_listOfSurcharges_');" +
				"getTop().work.workInside.location.reload(true);" + 
				"getTop().setLast('_listOfSurcharges_');");
		return def;
	}

}
