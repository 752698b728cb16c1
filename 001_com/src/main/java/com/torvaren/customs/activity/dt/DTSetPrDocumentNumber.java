/*
 * Copies the number of the first document with mode code 03011 from the first ware's
 * DTPresentedDocument collection into the declaration's prDocumentNumber. When there are no wares,
 * no documents or no such document, the field is set to null instead.
 */
package com.torvaren.customs.activity.dt;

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

/**
 * Обработчик, получающий номер документа с кодом 03011 из первого товара в
 * контейнере и подставляющий его в поле prDocumentNumber декларации.
 * 
 */
public class  DTSetPrDocumentNumber implements Activity {

	@SuppressWarnings("unchecked")
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance in = form.getInstance();
		Collection<Instance> wares = (Collection<Instance>) Util.get(in, "wares");
		if (wares.size() > 0){
			// Only the first ware in iteration order is checked, and documents on the other wares
			// are ignored.
			Instance ware = wares.iterator().next();
			Collection<Instance> documents = (Collection<Instance>) Util.get(ware, "DTPresentedDocument");
			if (documents.size() > 0){
				for (Instance doc : documents){
					if ("03011".equals(Util.get(doc, "PrDocumentModeCode.code"))){
						Util.set(in, Util.get(doc, "prDocumentNumber"), "prDocumentNumber");
						return;
					}
					// This runs for each non-matching document found before a match, and a later
					// match overwrites it. For example, documents with codes 01011 then 03011 give
					// null first, then the 03011 number.
					Util.set(in, null, "prDocumentNumber");
				}
				return;
			}
			Util.set(in, null, "prDocumentNumber");
		}
		else Util.set(in, null, "prDocumentNumber");
	}

}
