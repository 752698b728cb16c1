/*
 * Attaches the instance edited in the current form to a collection on the instance of the parent
 * context's form, then calls store() on the attached child. The collection's name comes from the
 * "typeChild" parameter. If the parent has no collection under that name yet, a new list is
 * created and set on the parent first. After that step the add always has a target.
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
 * addition of a child collection instance to a parent instance
 */
public class Add implements Activity {

	/**
	 * <parameter name = typeChild> тип экземпляра в дочерней форме </parameter>
	 */
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		// Each context keeps its form under the session key "_form", so the child and parent forms
		// are found by walking from this context to its parent.
		Form formChild = (Form) ctx.getSessionObject("_form");
		Instance child = formChild.getInstance();
		Context parentCtx = ctx.getParent();
		Form formParent = (Form) parentCtx.getSessionObject("_form");
		String typeName = param.getParameterValue("typeChild");
		Collection<Instance> col = (Collection<Instance>) Util.get(formParent.getInstance(), typeName);
		// A missing collection is replaced by a new ArrayList that is set on the parent before
		// use. The child is added to it, not to a detached list.
		if (col == null) {
			col = new ArrayList();
			Util.set(formParent.getInstance(), col, typeName);
		}
		col.add(child);
		// Only the child is stored here, and the parent instance is not stored by this activity.
		child.store();
	}

}
