/*
 * Attaches the current form's instance to a collection on the form instance two context levels up,
 * the grandparent, rather than on the direct parent. The collection is named by "typeChild",
 * except that "transportDetails" is mapped to "innerTransportDetails" on the grandparent. For the
 * type "ECWareDescription", the same child is also added to a collection of that name on the
 * grandparent's "declaration" instance. Missing collections are created as new lists and set
 * before use. Unlike Add, no store() call is made on the child.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * add child to grand parent instance
 */
public class AddForeign implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form formChild = (Form) ctx.getSessionObject("_form");
		Instance child = formChild.getInstance();
		Context parentCtx = ctx.getParent();
		Form formParent = (Form) parentCtx.getSessionObject("_form");
		Instance parent = formParent.getInstance();
		String typeName = param.getParameterValue("typeChild");
		// The context is walked up twice, so this activity needs a context chain at least two
		// levels deep, each level holding a "_form".
		parentCtx = parentCtx.getParent();
		formParent = (Form) parentCtx.getSessionObject("_form");
		Instance parent2 = formParent.getInstance();
		Collection<Instance> colParent = (Collection<Instance>) Util.get(parent2,
				typeName.equals("transportDetails") ? "innerTransportDetails" : typeName);
		if (colParent == null) {
			colParent = new ArrayList<Instance>();
			Util.set(parent2, colParent,
					typeName.equals("transportDetails") ? "innerTransportDetails" : typeName);
		}
		colParent.add(child);

		// Only ECWareDescription children are linked to the declaration as well. Every other type
		// ends after the grandparent collection.
		if (typeName.equals("ECWareDescription")) {

			Instance ec = (Instance) Util.get(parent2, "declaration");
			// This read uses Util.getCollection, while the creation below uses Util.set with the
			// same type name as the property.
			Collection<Instance> colDecl = (Collection<Instance>) Util.getCollection(ec, typeName);
			if (colDecl == null) {
				colDecl = new ArrayList<Instance>();
				Util.set(ec, colDecl, typeName);
			}
			colDecl.add(child);
		}

	}

}
