/*
 * Copies the form's deliveryPoint value onto every ware in the declaration's wares collection, so
 * all goods share one delivery point.
 */
package com.torvaren.customs.controls.dcc1;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class MakeSame17Control implements Control {
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		String del = (String)form.getValue("deliveryPoint");
		// An empty wares collection changes nothing, while a null one makes the loop throw a
		// NullPointerException. The returned JSON is left without choices.
		Collection<Instance> wares = (Collection) form.getValue("declaration.wares");
		for (Instance ware : wares) {
			// A null deliveryPoint is passed to each ware as it is.
			Util.set(ware, del, "deliveryPoint");
		}

		return def;
	}
}
