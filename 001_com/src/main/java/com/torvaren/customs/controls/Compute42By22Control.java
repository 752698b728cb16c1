/*
 * Copies a declaration's total cost into the invoice cost of its ware when the declaration holds
 * exactly one ware, then reruns the customs value computation for that ware. control refreshes the
 * session form from the request parameters and reads the Hibernate session from the HTTP session.
 * It then hands the single ware, wrapped in a new Form of the ware's own type, to setInvoiceCost,
 * which picks the EPI or the general compute routine by the declaration's type.
 */
package com.torvaren.customs.controls;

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
import org.hibernate.Session;

public class Compute42By22Control implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		Session session = (Session)request.getSession().getAttribute("hibernate_session");
		Collection<Instance> col = (Collection<Instance>)Util.get(form.getInstance(),"wares");
		// With zero or several wares nothing changes, and the returned definition stays empty.
		if (col.size()==1){
			Instance ware = col.iterator().next();
			setInvoiceCost(ctx, session, new Form(ware.getType(), ware), form.getInstance(), ware);
		}
		
		return def;
	}

	/**
	 * Установка инвойсной стоимости товара по общей стоимости декларации
	 */
	private void setInvoiceCost(Context ctx, Session session, Form form, Instance dec, Instance ware) {
		Util.set(ware,Util.get(dec, "totalCost"), "invoiceCost");
		// Railway and auto EPI consignments use the EPI variant of the computation; every other
		// declaration type uses the general one.
		if (Util.instanceOf(dec, "EpiRailwayWareConsignment") || Util.instanceOf(dec, "EpiAutoWareConsignment")){
			TSCompute45EPIControl.compute(ctx, session, form);
		}else{
			TSCompute45Control.compute(ctx, session, form);
		}

	}

}
