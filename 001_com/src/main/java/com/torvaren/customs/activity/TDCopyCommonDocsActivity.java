/*
 * Copies chosen declaration-level documents onto chosen wares as new presented documents, then
 * re-sorts and renumbers each ware's list. The request parameters "idsDocs" and "idsWares" name
 * the parameters that carry the id lists. A "clearDocs" value of "1" first empties the selected
 * wares through DeleteAllRecordsInAllWares and also in memory. Each copy, each renumbered document
 * and each ware is stored.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.AscInstanceComparator;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class TDCopyCommonDocsActivity implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance decl = form.getInstance();

		String[] iid_docs = param.getParameterValues(param
				.getParameterValue("idsDocs"));
		
		
		// is it mean that we need to clear all wares documents before adding selected
		Boolean clearDocs = "1".equals(param
				.getParameterValue("clearDocs"));
		
		
		
		
		String[] iid_wares = param.getParameterValues(param
				.getParameterValue("idsWares"));

		// This runs even when no document ids were sent, so clearDocs with wares but no documents
		// only empties those wares before the method returns.
		if (clearDocs && (iid_wares != null)){
			
			DeleteAllRecordsInAllWares.deleteInSelectedWaresAllRecords(
					request, iid_wares, "TDPresentedDocument");
		
		}


		if (iid_docs != null && iid_wares != null) {

			Type commonDocType = getType(decl, "documents");

			for (int i = 0; i < iid_wares.length; i++) {
				Type type = getType(decl, "wares");
				long id = Long.parseLong(iid_wares[i]);
				Instance ware = type.getInstance(id);

				Collection<Instance> documents = (Collection) Util.get(
						ware, "TDPresentedDocument");
				if (clearDocs){
				  documents.clear();
				}

				// Existing entries are not checked, so a document already on the ware is added
				// again as another copy.
				for (int j = 0; j < iid_docs.length; j++) {
					
					// copy from the common documents
					long idDoc = Long.parseLong(iid_docs[j]);
					Instance commonDoc = commonDocType.getInstance(idDoc);

					Type typeDoc = getType(ware, "TDPresentedDocument");
					Instance doc = typeDoc.newInstance();
					
					//copy all content to new 
					Util.copyWithoutRef(commonDoc, doc);
					documents.add(doc);
					doc.store();

					
				}
				
				// now let's sort the list according the codes, dates and numbers
				List list = new ArrayList(documents);
				Comparator comparator = new AscInstanceComparator(
						new String[] {
								"PrDocumentModeCode.code",
								"prDocumentDate",
								"prDocumentNumber"
				});
				// Orders by mode code, then date, then number; the collection is then cleared and
				// refilled so that its iteration order follows the sorted list.
				Collections.sort(list, comparator);
				// clear original collection
				documents.clear();
				// and add all back to collection
				documents.addAll(list);
				
				// recalculate the doc indexes
				short sortIndex = 0;
				for (Instance in : documents) {
					Util.set(in, new Short(++sortIndex), "sortIndex");
					in.store();
				}
				ware.store();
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
