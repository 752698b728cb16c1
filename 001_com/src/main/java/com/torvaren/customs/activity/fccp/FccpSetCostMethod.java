/*
 * Copies the cost method code of the declaration's first ware into the declaration's costMethod
 * field, or clears the field when there are no wares. The set method can be called directly
 * without a form.
 */
package com.torvaren.customs.activity.fccp;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class FccpSetCostMethod implements Activity {
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		set(form.getInstance());
	}

	public static void set(Instance dec) {
		final String costMethod = "costMethod";
		Collection<Instance> wares = (Collection<Instance>) Util.get(dec, "wares");
		if (wares != null && wares.size() > 0) {
			// Only the first ware the iterator returns counts; other wares' cost methods are
			// ignored, even when they differ.
			Util.set(dec, Util.get(wares.iterator().next(), costMethod + ".code"), costMethod);
		} else {
			Util.set(dec, null, costMethod);
		}
	}
	
}
