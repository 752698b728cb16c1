/*
 * Keeps an airport classifier entry in step with a component edited on the session form, then asks
 * the client to reload its location frame. It reads the component's name, applies the request to
 * the form, and builds a query example from a copy of the component with onDate and offDate both
 * set to the global date. With no match and a code present, a new non-system entry is stored. With
 * exactly one match, that entry is renamed if needed and any blank code or name on the form is
 * filled from it.
 */
package com.torvaren.customs.controls.epi;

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
import org.configurator.type.PredictableType;

public class EPIAirportUpdateControl implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		Form form = (Form) ctx.getSessionObject("_form");
		Instance ins = form.getInstance();
		String classifierName = param.getParameterValue("typeName");

		// Read before form.update so that a rename made by this request can be detected by
		// comparing with currentName.
		String oldName = (String) Util.get(ins,classifierName+".name");

		form.update(param);
		String currentName = (String) Util.get(ins,classifierName+".name");

		JSONDefinition def = new JSONDefinition();
		Instance curr = (Instance)Util.get(ins, classifierName);
		Instance newCurr = ctx.getTypeFactory().getType("AirportClassifier").newInstance();
		Util.copy(curr, newCurr);
		Util.set(newCurr, Util.getGlobalDate(request), "onDate");
		Util.set(newCurr, Util.getGlobalDate(request), "offDate");

		PredictableType ct = (PredictableType)newCurr.getType();
		ct.setPageSize(10);
		// With more than one match neither branch below runs, so the form and the classifier stay
		// unchanged.
		Collection<Instance> col = (ct.filterByExample("OnOffEquals", newCurr).getInstances());

		Instance sub = null;

		if (col.size() == 0 && Util.get(newCurr,"code") != null){
			sub = ct.newInstance();
			String newName = (String)Util.get(ins, classifierName + ".name");
			String newCode = (String)Util.get(ins, classifierName + ".code");
			Util.set(sub, newName, "name");
			Util.set(sub, newCode, "code");
			Util.set(sub, Util.getGlobalDate(request), "onDate");
			Util.set(sub, Boolean.FALSE, "isSystem");
			sub.store();
		}
		else if (col.size() == 1){
			sub = col.iterator().next();

			// The && binds tighter than ||: rename when the entry has no name, or when the old
			// form name was non-null and differs; a null old name never counts as a rename.
			if (Util.get(sub, "name") == null || oldName != null && !oldName.equals(currentName) ){
				Util.set(sub, Util.get(newCurr, "name"), "name");
				sub.store();
			}

			if (Util.get(ins, classifierName + ".code") == null)
				Util.set(ins, Util.get(sub, "code"), classifierName + ".code");

			if (Util.get(ins, classifierName + ".name") == null){
				Util.set(ins,Util.get(sub, "name"), classifierName + ".name");
			}
		}

		def.addRunAfter("getTop().work.workInside.location.reload(true)");
		return def;
	}
}
