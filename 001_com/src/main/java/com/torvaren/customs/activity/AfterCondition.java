/*
 * Sets the session object "wizard" to "true" when the current form's instance is
 * ReExportSeparateParts or ReExportLastParts. For any other type it leaves any existing value
 * unchanged rather than clearing it.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class AfterCondition implements Activity {



	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		if(Util.instanceOf(form.getInstance(),"ReExportSeparateParts") || Util.instanceOf(form.getInstance(),"ReExportLastParts")) {
			ctx.putSessionObject("wizard", "true");
		}
	}

}
