/*
 * Fills "outNumberRequest" on the session form's instance from its "uniqueKey", passed through
 * StringUtil.substringRight with a length of 12.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SetEPIOutNumberRequest implements Activity {
	
	public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
        Instance in = form.getInstance();
        set(in);
	}
	
	/**
	 * The instance is not stored here. A null "uniqueKey" is passed to substringRight as is.
	 */
	public static void set(Instance in) {
		String uniqueKey = (String) Util.get(in, "uniqueKey");
		Util.set(in, StringUtil.substringRight(uniqueKey, 12), "outNumberRequest");
	}

}
