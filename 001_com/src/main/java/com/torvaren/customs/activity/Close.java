/*
 * Closes the current form. It releases the lock on the form's instance by its id, sets
 * "close_flag" to TRUE in the HTTP session, and removes the session's "_current_ctx" and
 * "global_instance" attributes.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class Close implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Unlock.unlock(form.getInstance().id());
		request.getSession().setAttribute("close_flag",Boolean.TRUE);
		request.getSession().removeAttribute("_current_ctx");
		request.getSession().removeAttribute("global_instance");
	}

}
