/*
 * Sets the currencyRatio of the position in the session form to 1, reading no request parameters.
 */
package com.torvaren.customs.activity.dcc1;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Dcc1PositonFillRatio implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		// The form is read from the session under "_form", so a call with no form there throws on
		// the next line.
		Form form = (Form) ctx.getSessionObject("_form");
		Instance position = form.getInstance();
		Util.set(position, 1, "currencyRatio");
	}

}
