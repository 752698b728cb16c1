/*
 * Registers the current form's payment instance in a same-named collection on both the parent and
 * the grandparent form instances. The collection is named by "typeChild", and each missing
 * collection is created and set before the add. The child's "featureCode.code" is then set to "0",
 * and the child is stored. So the same instance object ends up in two collections.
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
 * adds an instance of payment
 */
public class AddPayment implements Activity {

	/**
	 * <parameter name = typeChild> тип платежа </parameter>
	 */
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form formChild = (Form) ctx.getSessionObject("_form");
		Instance child = formChild.getInstance();
		Context parentCtx = ctx.getParent();
		Form formParent = (Form) parentCtx.getSessionObject("_form");
		// parent form
		String typeName = param.getParameterValue("typeChild");
		// This collection belongs to the parent form's instance.
		Collection<Instance> col = (Collection<Instance>) Util.get(formParent.getInstance(), typeName);
		if (col == null) {
			col = new ArrayList();
			Util.set(formParent.getInstance(), col, typeName);
		}
		col.add(child);
		// grand parent form
		parentCtx = parentCtx.getParent();
		// The grandparent's collection is looked up under the same typeName and reuses the
		// variable col, so the parent's list is no longer referenced after this point.
		formParent = (Form) parentCtx.getSessionObject("_form");
		col = (Collection<Instance>) Util.get(formParent.getInstance(), typeName);
		if (col == null) {
			col = new ArrayList();
			Util.set(formParent.getInstance(), col, typeName);
		}
		col.add(child);
		// The feature code is set after both adds but before store(), so the stored state includes
		// it.
		Util.set(child, "0", "featureCode.code");
		child.store();
	}

}
