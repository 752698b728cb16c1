/*
 * Copies payments between wares of one declaration, in one of two modes chosen by request
 * parameters. With cfCPCiid values and no ids, each selected payment is searched across every ware
 * of the declaration and duplicated into each ware other than the form's instance. With ids
 * present, every payment of the declaration's first ware is duplicated into the form's instance,
 * unless that first ware is the instance itself. New records are built from the value type of the
 * payments attribute and filled by Util.copyWithoutRef. Each is added to the target set and
 * stored, and then the owning ware is stored.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class DTCopyPaymentsActivity implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		
		ctx.getTypeFactory();
		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();
		
		String[] iid = param.getParameterValues("cfCPCiid");
		String ids = param.getParameterValue("ids");
		
		if (iid != null && ids == null) { //копирование платежей
			
			Instance decl = (Instance)Util.get(instance, "declaration");
			Collection<Instance> wares = (Collection<Instance>)Util.get(decl, "wares");
			// Pool of every payment in the declaration, so an id selected from any ware can be
			// found.
			List<Instance> declPayments = new ArrayList<Instance>();
			for (Instance w : wares) {
				Collection<Instance> wp = (Collection<Instance>)Util.get(w, "payments");
				if (wp != null)
					declPayments.addAll(wp);
			}
			for (Instance ware : wares) {
				if (!ObjectUtils.equals(ware.id(), instance.id())) { // Если не выбранная должностная позиция
					Collection<Instance> payments = (Collection<Instance>)Util.get(ware, "payments");
					Type type = getType(ware, "payments");
					for (int i=0; i<iid.length; i++) {
						long id = Long.parseLong(iid[i]);
						Instance payment = findById(declPayments, id);
						// Ids that match no payment in the pool are skipped.
						if (payment == null)
							continue;
						Instance in = type.newInstance();
						Util.copyWithoutRef(payment, in);
						payments.add(in);
						in.store();
					}
					ware.store();
				}
			}
			
		} else if (ids != null) { //добавление платежей
			
			Instance decl = (Instance)Util.get(instance, "declaration");
			Collection<Instance> wares = (Collection<Instance>)Util.get(decl, "wares");
			// In this mode the ids value is only tested for null; the source is the first ware in
			// the collection's iteration order.
			Instance ware = wares.iterator().next(); //берется первая должностная позиция
			if (!ObjectUtils.equals(ware.id(), instance.id())) { // Если не выбранная должностная позиция
				Collection<Instance> payments = (Collection<Instance>)Util.get(ware, "payments");
				Collection<Instance> cur = (Collection<Instance>)Util.get(instance, "payments");
				Type type = getType(instance, "payments");
				for (Instance payment : payments) {
					Instance in = type.newInstance();
					Util.copyWithoutRef(payment, in);
					cur.add(in);
					in.store();
				}
				instance.store();
			}
			
		}

	}

	
	/**
	 * Compares the string form of id() with the given id and returns the first match, or null for
	 * a null collection or no match.
	 */
	private Instance findById(Collection<Instance> items, long id) {
		if (items == null)
			return null;
		String key = String.valueOf(id);
		for (Instance item : items) {
			if (item != null && key.equals(String.valueOf(item.id())))
				return item;
		}
		return null;
	}

	private Type getType(Instance ware, String name) {
		Type wareType = ware.getType();
		Attribute attr = wareType.getAttribute(name);
		return attr.getValueType();
	}
}
