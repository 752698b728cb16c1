/*
 * Adds copies of selected Documents records to the documents collection of the form held by the
 * parent context. Each copy takes only reg.code, date and number from its source. The parent's
 * instance is stored once, after all copies are added.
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
import org.configurator.Type;
import org.configurator.TypeFactory;

public class CopyDocuments implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		TypeFactory fac = ctx.getTypeFactory();
		
		String iid[] = param.getParameterValues("iid");
		if (iid != null) {
			Type type = fac.getType("Documents");
		 	// The form is read from ctx.getParent(), not from ctx itself.
		 	Form f = (Form) ctx.getParent().getSessionObject("_form");

		 	Collection<Instance> col = (Collection<Instance>) Util.get(f.getInstance(), "documents");
		 	for (int i = 0; i < iid.length; i++) {
		 		try {
					// A non-numeric id is printed and skipped, and the remaining ids are still
					// copied.
					long id = Long.parseLong(iid[i]);
					Instance doc = type.getInstance(id);
					Instance in = type.newInstance();
					Util.set(in, Util.get(doc, "reg.code"), "reg.code");
					Util.set(in, Util.get(doc, "date"), "date");
					Util.set(in, Util.get(doc, "number"), "number");
					
					col.add(in);
					
					in.store();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			f.getInstance().store();
		}
	}
	
}
