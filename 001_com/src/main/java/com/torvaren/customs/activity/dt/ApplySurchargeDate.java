/*
 * Reads the date request parameter, turns it into a Date and passes it to
 * SurchargeUtil.applySurchargeDate. It is passed with the declaration that owns the ware in the
 * session form.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.SurchargeUtil;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Деятельность для получения даты, на которую должны быть актуальны надбавки к
 * курсам валют, и последующего применения этой даты к декларации.
 * 
 */
public class ApplySurchargeDate implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		String date = param.getParameterValue("date");
		// Format.b converts the parameter text, and the result is cast, so the conversion must
		// give a Date or null.
		Date surchargeDate = (Date) Format.b(java.util.Date.class, date);
		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();
		// The form holds a ware rather than the declaration, so the declaration is reached through
		// the ware's declaration reference.
		Instance decl = (Instance) Util.get(ware, "declaration");
		SurchargeUtil.applySurchargeDate(ctx, decl, surchargeDate);
	}

}
