/*
 * Applies the submitted request parameters to the session "data" form and stores its instance. It
 * does nothing when no form is in the session.
 */
package com.torvaren.customs.transport.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class Save implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("data");
		if (form != null) {
			form.update(param);
			form.getInstance().store();
		}
	}

}
