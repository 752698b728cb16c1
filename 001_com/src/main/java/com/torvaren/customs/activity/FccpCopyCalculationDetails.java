/*
 * Copies the calculation-detail records whose ids arrive in the iid_recalc parameter onto every
 * other ware of the current form's declaration. The form instance is read from the session and its
 * declaration's wares are walked. For each ware other than the form's own, new records of the
 * set's element type are created and filled from the originals without references. They are
 * numbered after the existing entries and stored, and then the ware itself is stored.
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

public class FccpCopyCalculationDetails implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();
		
		// Without this parameter nothing is copied; each value must parse as a long or parseLong
		// throws.
		String [] iid = param.getParameterValues("iid_recalc");
		if (iid != null) {
			Instance decl = (Instance) Util.get(instance, "declaration");
			Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
			
			// инстанс одинаков во всех вар€нтах, тип может и отличатьс€
			for (Instance ware:wares) {
				if (!ObjectUtils.equals(ware.id(), instance.id())) {
					Collection<Instance> documents = (Collection<Instance>) Util.get(ware, "calculationDetalis");
					// The element type is read per ware from its own attribute, since the comment
					// above notes the type may differ between variants.
					Type type = getType(ware, "calculationDetalis");
					
					for (int i = 0; i < iid.length; i++) {
						long id = Long.parseLong(iid[i]);
						Instance document = type.getInstance(id);
						Instance in = type.newInstance();
						Util.copyWithoutRef(document, in);						
						// New entries get a 1-based sortIndex after the current size, so a ware
						// with 3 records receives 4, then 5 for the next copied id, because the
						// add below grows the size on each pass.
						Integer sortInt = documents.size()+1;
						Util.set(in, sortInt.shortValue(), "sortIndex");
						documents.add(in);
						in.store();
					}				
					ware.store();
				}
			}
		}
	}

	private Type getType(Instance ware, String name) {
		Type wareType = ware.getType();
		Attribute attr = wareType.getAttribute(name);
		return attr.getValueType();
	}
}
