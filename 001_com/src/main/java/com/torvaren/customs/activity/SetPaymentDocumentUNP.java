/*
 * Copies a UNP code onto the session document. It walks from the document to its
 * calculationDetails, then to that record's declaration, the declaration's "calculationDetalis"
 * entries and each entry's "KDTPaymentDocument" documents. The first non-empty "unp.code" found is
 * copied to the document. Only the in-memory instance changes; nothing is stored.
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

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SetPaymentDocumentUNP implements Activity{
	@SuppressWarnings("unchecked")
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance doc = form.getInstance();
		
		Instance calc = (Instance)Util.get(doc, "calculationDetails");
		Instance decl = (Instance)Util.get(calc, "declaration");
		
		Collection<Instance> calculationDetails = (Collection<Instance>)Util.get(decl, "calculationDetalis");
		// With no calculation details, the document keeps its current UNP.
		if (calculationDetails == null || calculationDetails.isEmpty())
		    return;
			
		for (Instance cd : calculationDetails) {
		    Collection<Instance> paymentDocuments = (Collection<Instance>)Util.get(cd, "KDTPaymentDocument");
		    if (paymentDocuments != null && !paymentDocuments.isEmpty()) {
		        for (Instance pd: paymentDocuments) {
		            String unp = (String)Util.get(pd, "unp.code");
		            // An empty string is treated like a missing code, and the search moves on.
		            if (unp != null && !unp.equals("")) {
		                Util.set(doc, unp, "unp.code");
		                // Returning here ends both loops, so the first code found wins and later
		                // ones are ignored.
		                return;
		            }    
                }
            }
		}
		
	}
}
