/*
 * Copies the declaration's delivery customs name into deliveryPoint on each ware of that
 * declaration, reached through the ware held in the session form. The name is cut to at most 17
 * characters before it is copied.
 */
package com.torvaren.customs.activity.dcc1;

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

public class FillDeliveryPoint implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();
		@SuppressWarnings("unchecked")
		Collection<Instance> wares = (Collection) Util.get(ware, "declaration.wares");
		String customsName = (String) Util.get(ware, "declaration.deliveryCustomsName");
		// Without a customs name nothing changes, so existing delivery points are kept.
		if (customsName == null) return;
		// For example, a 20-character name keeps characters 0 to 16, and a name of 17 characters
		// or fewer is kept whole.
		customsName = customsName.length() > 17 ? customsName.substring(0, 17) : customsName;
		// Each ware in declaration.wares gets the same truncated name.
		for (Instance w : wares)
		Util.set(w, customsName, "deliveryPoint");
	}

}
