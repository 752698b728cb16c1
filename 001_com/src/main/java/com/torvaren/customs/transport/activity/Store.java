/*
 * Copies the customCost and statisticCost of every charge in the session "_form" collection onto
 * that charge's ware and stores the ware. Only these two fields are carried over.
 */
package com.torvaren.customs.transport.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Store implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		CollectionForm form = (CollectionForm) ctx.getSessionObject("_form");
		Collection<Instance> charges = form.getCollection();
		for (Iterator<Instance> i = charges.iterator(); i.hasNext();) {
			Instance c = i.next();
			Instance ware = (Instance) OutlayUtil.get(c, "ware");
			OutlayUtil.set(ware, OutlayUtil.get(c, "customCost"), "customCost");
			OutlayUtil.set(ware, OutlayUtil.get(c, "statisticCost"), "statisticCost");
			// Storing happens once per charge, so a ware with several charges is stored several
			// times, and the last charge's values win.
			ware.store();
		}
	}

}
