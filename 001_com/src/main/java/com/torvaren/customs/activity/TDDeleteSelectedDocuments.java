/*
 * Removes from each chosen ware every presented document that matches one of the chosen
 * declaration-level documents, then renumbers the documents that remain. As in the copy activity,
 * "idsDocs" and "idsWares" name the parameters that carry the id lists, and nothing happens unless
 * both lists are present. Matching compares one key for the common document and one for each ware
 * document. Each key concatenates the mode code, number and date, leaving out empty fields.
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
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class TDDeleteSelectedDocuments implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance decl = form.getInstance();
		
		String[] iid_docs = param.getParameterValues(param
				.getParameterValue("idsDocs"));
		String[] iid_wares = param.getParameterValues(param
				.getParameterValue("idsWares"));
		
		if (iid_docs != null && iid_wares !=null) {
			
			Type commonDocType = getType(decl, "documents");			
			
			for (int i = 0; i < iid_wares.length; i++) {
				Type typeWares = getType(decl, "wares");
				long idWares = Long.parseLong(iid_wares[i]);
				Instance ware = typeWares.getInstance(idWares);
			
				for (int j = 0; j < iid_docs.length; j++) {
					String commonDoc = "";
					
					long idCommonDoc = Long.parseLong(iid_docs[j]);
					Instance inCommonDoc = commonDocType.getInstance(idCommonDoc);
					if (!Util.isEmptyOrNull(inCommonDoc, "PrDocumentModeCode.code")) {
						commonDoc += Util.get(inCommonDoc, "PrDocumentModeCode.code");
					}
					if (!Util.isEmptyOrNull(inCommonDoc, "prDocumentNumber")) {
						commonDoc += Util.get(inCommonDoc, "prDocumentNumber");
					}
					if (!Util.isEmptyOrNull(inCommonDoc, "prDocumentDate")) {
						// The date is appended in its plain string form on both sides, so the two
						// keys are built the same way within this method.
						commonDoc += Util.get(inCommonDoc, "prDocumentDate");
					}
					
					Collection<Instance> documents = (Collection) Util.get(
							ware, "TDPresentedDocument");
					Iterator<Instance> it = documents.iterator();
					
					while (it.hasNext()) {
						String prDoc = "";
						Instance doc = (Instance)it.next();
						if (!Util.isEmptyOrNull(doc, "PrDocumentModeCode.code")) {
							prDoc += Util.get(doc, "PrDocumentModeCode.code");
						}
						if (!Util.isEmptyOrNull(doc, "prDocumentNumber")) {
							prDoc += Util.get(doc, "prDocumentNumber");
						}
						if (!Util.isEmptyOrNull(doc, "prDocumentDate")) {
							prDoc += Util.get(doc, "prDocumentDate");
						}

						// Every ware document with an equal key is deleted, not just the first;
						// removing through the iterator keeps the loop valid while the collection
						// shrinks.
						if (commonDoc.equals(prDoc)){
							doc.delete();
							it.remove();
						}
							
						
					}
					
					// renumber the remaining documents
					int i2 = 1;
					Iterator<Instance> itUpdate = documents.iterator();
					while (itUpdate.hasNext()) {
						Instance doc = (Instance)itUpdate.next();
						Short ind = (Short) Util.get(doc, "sortIndex");
						
						// Example: sortIndex 1, 2, 3 with the second deleted leaves 1 and 3; the
						// second survivor becomes 2, and only it is stored.
						if (ind == null || ind.shortValue() != i2) {
							Util.set(doc, new Short((short) i2), "sortIndex");
							doc.store();
						}
							i2++;
							
					}
						
						}
					}

		} else {
			return;
		}
	}
		
		private Type getType(Instance in, String name) {
		Type type = in.getType();
		Attribute attr = type.getAttribute(name);
		return (Type) attr.getValueType();
	}

}
