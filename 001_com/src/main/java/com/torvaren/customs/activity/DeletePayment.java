/*
 * Deletes the selected payments of the ware shown in the session form. Each id is unlinked from
 * the ware's "payments" collection and from its declaration's "payments", and the payment instance
 * found is deleted. The ids come from the parameter named by "deleteSetIdName", or from "iid" when
 * that is absent.
 */
package com.torvaren.customs.activity;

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

public class DeletePayment implements Activity {
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		String deleteSetIdName = param.getParameterValue("deleteSetIdName");
		String[] iid = param.getParameterValues(deleteSetIdName!=null?deleteSetIdName:"iid");
		Form form = (Form)ctx.getSessionObject("_form");
		Instance ware = form.getInstance();
		Instance pay = null;
		// If the id parameter is missing, iid is null and this loop throws NullPointerException.
		for(int i=0; i<iid.length; i++) {
			Long id = new Long(iid[i]);
			pay = remove(ware, id);
			Instance dec = (Instance)Util.get(ware, "declaration");
			// Removal runs on both parents so the id disappears from whichever collection holds
			// it; the ware's match wins, and delete runs at most once per id.
			Instance tmp = remove(dec, id);
			pay = pay==null?tmp:pay;
			if(pay!=null) {
				pay.delete();
			}
		}
	}
	
	/**
	 * Unlinks and returns the first payment in parent's "payments" with the given id. Returns null
	 * when the collection is missing or holds no match.
	 */
	private Instance remove(Instance parent, Long id) {
		Collection<Instance> col  = (Collection<Instance>)Util.get(parent, "payments");
		if(col!=null) {
			for(Iterator<Instance> it = col.iterator(); it.hasNext();) {
				Instance in = it.next();
				if(in.id().equals(id)) {
					it.remove();
					return in;
				}
			}
		}
		return null;
	}

}
