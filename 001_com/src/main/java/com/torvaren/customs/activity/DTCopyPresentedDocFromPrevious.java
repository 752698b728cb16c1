/*
 * Copies a fixed list of fields onto the current presented document from the document just before
 * it. The document belongs either to a ware's DTPresentedDocument set or, when it has no ware, to
 * the declaration's documents set. The predecessor is looked up in whichever set applies. The form
 * is updated from the request and stored first, and the document is stored after the copy.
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

public class DTCopyPresentedDocFromPrevious  implements Activity{
	
	/**
	 * Paths read from the previous document and written to the same path on this one; several are
	 * nested code or name values.
	 */
	protected String[] getAttributes(){
		return new String[] {
					"prDocumentNumber",
					"prDocumentDate",
					"providingIndicationMark",
					"customsOffice.name",
					"customsOffice.code",
					"PrDocumentModeCode.code",
					"prDocumentName",
					"prDocumentDateOn",
					"prDocumentDateOff",
					"presentingLackingDate",
					"temporaryImportCode",
					"temporaryImportDate",
					"customsPaymentModeCodeType.code",
					"supplyStatus",
					"processingPeriod",
					"countryCode.alpha2",
					"countryCode.code",
					"specialSimplifiedCode.code",
					"goodsNumericLic",
					"prefCountryCode.alpha2",
					"prefCountryCode.code",
					"PreferenciiDocID.code",
					"prefDocId1",
					"prefDocId",
					"processingGoodsCost",
					"custDocRegNumber"
		};
	}
	
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		form.store();
		
		Instance doc = form.getInstance();
		Instance ware = (Instance) Util.get(doc, "ware");
		Instance decl=null;
		Collection<Instance> documents = null; 
		
		if(ware!=null){
			documents = (Collection<Instance>) Util.get(ware, "DTPresentedDocument");
		} else {
			decl = (Instance) Util.get(doc, "declaration");
			documents = (Collection<Instance>) Util.get(decl, "documents");
		}
		
		// Fewer than two documents means there is no predecessor.
		if(documents.size()<=1)
			return;
		
		//предыдущий документ
		Object[] docs = documents.toArray();
		int indexDoc = Util.indexOf(documents, doc);
		if(indexDoc==0)
			return;
		// For indexDoc 3 the values come from docs[2].
		Instance prevDoc = (Instance) docs[indexDoc-1];
		
		for(String attrName : getAttributes()){
			Util.set(doc, Util.get(prevDoc, attrName), attrName);
		}
		doc.store();
	}
}
