/*
 * Removes from the selected wares every presented document that matches one of the selected
 * declaration-level documents. The request parameters idsDocs and idsWares each name another
 * parameter that holds the id list. Both lists must be present, or nothing happens. A match is
 * found by joining the mode code, number and date of each document, leaving out empty parts, and
 * comparing the two strings. After each selected declaration document has been handled for a ware,
 * the ware's remaining documents get sortIndex renumbered from 1.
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

public class DTDeleteSelectedDocuments implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest req, HttpServletResponse resp, Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		Instance decl = form.getInstance();

		String[] iid_docs = param.getParameterValues(param.getParameterValue("idsDocs")); // Передаетя тип Консолидированный документ
		String[] iid_wares = param.getParameterValues(param.getParameterValue("idsWares")); // Передается тип Должностная поэиция

		if(iid_docs!=null&&iid_wares!=null){
			Collection<Instance> declDocs = (Collection<Instance>)Util.get(decl, "documents"); // получаем Консолидированные документы декларации
			Collection<Instance> declWares = (Collection<Instance>)Util.get(decl, "wares"); // получаем должностные позиции декларации
			for(int i = 0; i < iid_wares.length; i++){ // итерируемся по количеству переданых должностных позиций

				long idWares=Long.parseLong(iid_wares[i]);
				Instance ware=findById(declWares, idWares);
				if (ware == null)
					continue;
				//Получаем должностную позицию по iid

				for(int j = 0; j < iid_docs.length; j++){ // итерируемся по количеству переданых консолидированных документв

					// Key from mode code, number and date with no separators; an empty part is
					// left out. If all three are empty the key is empty and matches ware documents
					// whose three fields are also empty.
					String commonDoc = "";
					long idCommonDoc = Long.parseLong(iid_docs[j]);
					Instance inCommonDoc = findById(declDocs, idCommonDoc); // получаем Консолидированный документ по iid
					if (inCommonDoc == null)
						continue;

					if(!Util.isEmptyOrNull(inCommonDoc, "PrDocumentModeCode.code"))
						commonDoc += Util.get(inCommonDoc, "PrDocumentModeCode.code");
					if(!Util.isEmptyOrNull(inCommonDoc, "prDocumentNumber"))
						commonDoc += Util.get(inCommonDoc, "prDocumentNumber");
					if(!Util.isEmptyOrNull(inCommonDoc, "prDocumentDate"))
						commonDoc += Util.get(inCommonDoc, "prDocumentDate");

					Collection<Instance> documents=(Collection<Instance>)Util.get(ware, "DTPresentedDocument"); // получаем сет Предъявленные документы по должностной позиции
					Iterator<Instance> it=documents.iterator();
					while (it.hasNext()) {
						Instance doc = it.next();
						String prDoc = "";

						if(!Util.isEmptyOrNull(doc, "PrDocumentModeCode.code"))
							prDoc += Util.get(doc, "PrDocumentModeCode.code");
						if(!Util.isEmptyOrNull(doc, "prDocumentNumber"))
							prDoc += Util.get(doc, "prDocumentNumber");
						if(!Util.isEmptyOrNull(doc, "prDocumentDate"))
							prDoc += Util.get(doc, "prDocumentDate");

						// Сравниваем составленные строки (вид, номер, дата) двух документов
						if(commonDoc.equals(prDoc)){
							// The record is deleted and also removed from the in-memory set
							// through the iterator, which avoids a ConcurrentModificationException
							// from removing during the loop.
							doc.delete();
							it.remove();
						}
					}

					//Перезаписываем индексы сортировки
					int i1 = 1;
					Iterator<Instance> itUpdate=documents.iterator();
					while (itUpdate.hasNext()) {
						Instance doc = itUpdate.next();
						Short ind = (Short) Util.get(doc, "sortIndex");
						if (ind==null||ind!=i1){
							Util.set(doc, new Short((short)i1), "sortIndex");
							doc.store();
						}
						i1++;
					}
				}
			}
		}
	}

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

	private Type getType(Instance in, String name) {
	      Type type = in.getType();
	      Attribute attr = type.getAttribute(name);
	      return attr.getValueType();
	 }
}
