/*
 * Removes every charge of the declaration held in the parent context. Each charge instance is
 * deleted, and then the declaration's charge list and every ware's charge list are emptied. The
 * cached total used by Store12 is also dropped.
 */
package com.torvaren.customs.transport.activity;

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

public class DeleteOutlays implements Activity {

	public void process(Context ctx, ActionMapping mapping,
						HttpServletRequest request, HttpServletResponse response,
						Parameters param) throws Exception {
		Context parent = ctx.getParent();
		Form dec = (Form) parent.getSessionObject("_form");
		Collection charges = (Collection) Util.get(dec.getInstance(), "charges");
		for (Iterator i = charges.iterator(); i.hasNext();) {
			Instance in = (Instance) i.next();
			in.delete();
		}
		// Emptied after the loop, because clearing the collection inside the loop would break its
		// iterator.
		charges.clear();
		Collection wares = (Collection) Util.get(dec.getInstance(), "wares");
		for (Iterator i = wares.iterator(); i.hasNext();) {
			Instance w = (Instance) i.next();
			Collection ch = (Collection) Util.get(w, "charges");
			// Only the ware's list is emptied here, and no instance is deleted in this loop.
			ch.clear();
		}
		// Without this step Store12 would still find the old total and write it into the
		// declaration.
		ctx.removeSessionObject("Compute12Outlay.customCost");
	}
}
