/*
 * Numbers a newly added individual waybill within its declaration. sortIndex is set to the current
 * size of the declaration's individualWaybill collection.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class EcAddIndividualWaybillCondition implements Activity, PaymentConstants {
	
	public void process(Context ctx, 
						ActionMapping mapping, 
						HttpServletRequest request, 
						HttpServletResponse response, 
						Parameters param) throws Exception {
		
		Form form = (Form) ctx.getSessionObject("_form");
		Instance individualWaybill = form.getInstance();
		Instance decl = (Instance) Util.get(individualWaybill, "declaration");
		Collection<Instance> col = (Collection<Instance>) Util.get(decl, "individualWaybill");
		
		// The size is narrowed to short before it is stored as a Short. A collection larger than
		// 32767 would wrap to a negative index.
		Util.set(individualWaybill, new Short((short)col.size()), "sortIndex");
	}          
	
	/**
	 * Makes the same sortIndex assignment as process, but works from a Form alone, without a
	 * Context.
	 */
	private static void set(Form form) {		
		Instance individualWaybill = form.getInstance();	
		Instance decl = (Instance) Util.get(individualWaybill, "declaration");
		Collection<Instance> col =  (Collection<Instance>) Util.get(decl, "individualWaybill");		
		
		Short sortIndex = (short) col.size();
		Util.set(individualWaybill, sortIndex, "sortIndex");
		int ind = 0;
		
		if ((ind = col.size() - 1) > 0) {
			Iterator<Instance> it = col.iterator();
			
			for (int i=0; it.hasNext() && i < ind; i++) {
				Instance instance = it.next();
			}
		}
	}
}
