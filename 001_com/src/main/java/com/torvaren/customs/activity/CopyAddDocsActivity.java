/*
 * Copies additional-document records between the wares of one declaration, in one of two modes
 * chosen by request parameters. When selected document ids arrive in "addDocs_iid" and "ids" is
 * absent, each selected document is copied to every ware other than the current one. When "ids" is
 * present, the first ware's documents are copied into the current ware, unless the current ware is
 * that first ware. Each copy is a new instance made with Util.copyWithoutRef and stored on its
 * own, before the owning ware is stored.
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

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class CopyAddDocsActivity implements Activity {
	
	@SuppressWarnings("unchecked")
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		// getting form
		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();

		// The selected ids arrive as strings and are parsed as long values below.
		String[] iid = param.getParameterValues("addDocs_iid");
		String ids = param.getParameterValue("ids");
		
		if (iid != null && ids == null) {
			Instance decl = (Instance) Util.get(instance, "declaration");
			Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");

			for (Instance ware : wares) {
				// Skipping the current ware keeps it from receiving copies of its own documents.
				if (!ObjectUtils.equals(ware.id(), instance.id())) {
					Collection<Instance> conts = (Collection<Instance>) Util.get(ware, "addDoc");
					Type type = getType(ware, "addDoc");
					for (int i = 0; i < iid.length; i++) {
						long id = Long.parseLong(iid[i]);
						// Each document is loaded by id through the value type of the target
						// ware's addDoc attribute.
						Instance document = type.getInstance(id);
						Instance in = type.newInstance();

						Util.copyWithoutRef(document, in);
						conts.add(in);
						in.store();
					}
					ware.store();
				}
			}

		} else if (ids != null) {
			// finding declaration
			Instance decl = (Instance) Util.get(instance, "declaration");
			// finding wares
			Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
			// Only the presence of "ids" matters here, and its value is never read. The source
			// ware is the first one in the collection's iteration order.
			Instance ware = wares.iterator().next();

			if (!ObjectUtils.equals(ware.id(), instance.id())) {
				Collection<Instance> conts = (Collection<Instance>) Util.get(ware, "addDoc");

				Collection<Instance> cur = (Collection<Instance>) Util.get(instance, "addDoc");

				Type type = getType(instance, "addDoc");
				for (Instance document : conts) {
					Instance in = type.newInstance();

					Util.copyWithoutRef(document, in);
					cur.add(in);
					in.store();
				}
				instance.store();
			}
		}
	}

	private Type getType(Instance ware, String name) {
		Type wareType = ware.getType();
		Attribute attr = wareType.getAttribute(name);
		return attr.getValueType();
	}
}
