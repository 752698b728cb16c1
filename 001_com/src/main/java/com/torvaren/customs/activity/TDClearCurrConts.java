/*
 * Removes every container number of the ware on the current form. Each entry is deleted through
 * its own delete call and then dropped from the TDContainerNumber collection.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class TDClearCurrConts implements Activity {
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param)
		throws Exception {

		Form ware = (Form)ctx.getSessionObject("_form");

		Collection<Instance> conts = (Collection<Instance>)Util.get(ware.getInstance(), "TDContainerNumber");
		for (Iterator<Instance> it = conts.iterator(); it.hasNext(); ) {
			Instance d = it.next();
			d.delete();
			// Removing through the iterator avoids a ConcurrentModificationException while walking
			// the same collection.
			it.remove();
		}
	}
}
