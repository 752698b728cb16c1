/*
 * Applies the submitted form values, then copies one attribute of the form's instance, named by
 * the "data" parameter, onto every ware in its declaration.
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

public class CopyAnythingToWare implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		String id = param.getParameterValue("data");
		
		Form form = (Form) ctx.getSessionObject("_form");
		// Updating first makes the copied value the one just entered rather than the previously
		// stored one.
		form.update(param);
		
		Instance ware = form.getInstance();
		Collection<Instance> col = (Collection<Instance>) Util.get(ware, "declaration.wares");
		
		String attrName = null;
		// For a dotted path such as "a.b" only "a" is kept, and the whole nested instance is
		// copied with copyWithoutRef instead of the leaf value alone.
		if (id.contains(".")) {
			attrName = id.substring(0, id.indexOf("."));
		}

		for (Instance w : col) {
			if (attrName != null) {
				Util.copyWithoutRef((Instance) Util.get(ware, attrName), (Instance) Util.get(w, attrName));
			} else {
				Util.set(w, Util.get(ware, id), id);
			}
		}
	}

}
