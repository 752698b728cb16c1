/*
 * Sets the document mode code on the position held in the session form from request parameters.
 * When typeChild is "Dcc1InvoiceDocuments1", the declaration's Dcc1InvoiceDocuments1 collection is
 * scanned, and docCode2 is used instead of docCode if any entry already has code 03011. Any other
 * typeChild writes docCode directly.
 */
package com.torvaren.customs.activity.dcc1;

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

public class Dcc1InvoiceDocuments implements Activity{

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance position = form.getInstance();
		String docCode;
		
		 // The comparison puts the constant first, so a missing typeChild parameter goes to the
		 // else branch instead of throwing.
		 if ("Dcc1InvoiceDocuments1".equals(param.getParameterValue("typeChild"))){
			Instance decl = (Instance) Util.get(position, "declaration");
			@SuppressWarnings("unchecked")
			Collection<Instance> invDocs = (Collection) Util.get(decl, "Dcc1InvoiceDocuments1");
			Iterator<Instance> iter = invDocs.iterator();
			docCode = param.getParameterValue("docCode");
			
			while(iter.hasNext()){
				Instance invDoc = iter.next();
				// The first entry with 03011 decides the result and the loop stops there. For
				// example, with two documents where only the second has 03011, docCode2 is
				// written.
				if ("03011".equals(Util.get(invDoc, "PrDocumentModeCode.code"))){
					docCode = param.getParameterValue("docCode2");
					break;
				}
			}
			Util.set(position, docCode, "PrDocumentModeCode.code");
		} else {
			Util.set(position, param.getParameterValue("docCode"), "PrDocumentModeCode.code"); 
		}
		
	}

}
