/*
 * Copies the declarant's name and code into the customs agent fields of the declaration held in
 * the session form. Parameters are merged first, so the values just entered are the ones copied,
 * and the form is stored afterward.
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
import org.configurator.Instance;

/**
 * This class sets name field of Customs Agent in declaration
 */
public class Copy14To54 implements Activity {
	/** Sets name field of customAgent in declaration
	 *
	 * @see com.torvaren.ujs.engine.Activity#process(com.torvaren.ujs.engine.Context, org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.torvaren.customs.util.Parameters)
	 */
	public void process (Context ctx, ActionMapping mapping,
	                     HttpServletRequest request, HttpServletResponse response,
	                     Parameters param) throws Exception {

        //getting form
		Form form = (Form)ctx.getSessionObject("_form");
		// The update must come before the reads, so the copy uses the freshly submitted declarant
		// values rather than the stored ones.
		form.update(param);
        Instance dec = form.getInstance();
        String name = (String)Util.get(dec, "declarant.name");
        Util.set(dec, name, "customAgent.name");
        // The code is copied without a cast, so it keeps whatever value type declarant.code holds.
        Util.set(dec, Util.get(dec, "declarant.code"), "customAgentUUID.code");
        // Storing the form persists both copied fields together.
        form.store();
	}
}
