/*
 * Copies the attributes named in the comma-separated data parameter from the declaration's first
 * ware onto the current ware in the session form. For example, data "a,b.c" copies the paths a and
 * b.c.
 */
package com.torvaren.customs.activity;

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

public class DTCopyAnythingFromFirstWare implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		String id = param.getParameterValue("data");
		String[] ids = id.split(",");
		Form form = (Form)ctx.getSessionObject("_form");
		Instance ware=form.getInstance();
		
		Instance instance = form.getInstance();
		Instance decl = (Instance) Util.get(instance, "declaration");
		Collection<Instance> wares = (Collection<Instance>)Util.get(decl, "wares");
		// The first ware is whatever the wares iterator returns first; when the current ware is
		// that one, each value is set onto itself.
		Instance ware1 = (Instance)wares.iterator().next();
		for(int i=0; i<ids.length; i++) {
			Object code = Util.get(ware1, ids[i]);
			Util.set(ware,code,ids[i]);
		}
		
	}
}
