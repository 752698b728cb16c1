/*
 * Copies the total left in the session by the Compute12Outlay step onto the customCost of the
 * declaration of the "data" form.
 */
package com.torvaren.customs.transport.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Store12 implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Double sum = (Double) ctx.getSessionObject("Compute12Outlay.customCost");
		// With no cached total, which is the case after DeleteOutlays has run, the declaration is
		// left unchanged.
		if (sum != null) {
			Form ch = (Form) ctx.getSessionObject("data");
			Instance dec = (Instance) OutlayUtil.get(ch.getInstance(), "declaration");
			OutlayUtil.set(dec, sum, "customCost");
		}
	}

}
