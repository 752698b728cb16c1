/*
 * For each selected ware, deletes every presented document whose key (mode code, number, date)
 * equals the key of a selected common document. After each common document is processed, it
 * renumbers that ware's remaining documents from 1. The request parameters idsDocs and idsWares
 * hold the names of other parameters, and those carry the actual id lists. If either list is
 * absent, nothing changes.
 */
package com.torvaren.customs.activity.st;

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

public class STDeleteSelectedDocuments implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

        Form form = (Form) ctx.getSessionObject("_form");
        Instance decl = form.getInstance();
        // The value of idsDocs is itself a parameter name; the document ids are that parameter's
        // values.
        String iid_docs[] = param.getParameterValues(param.getParameterValue("idsDocs"));
        String iid_wares[] = param.getParameterValues(param.getParameterValue("idsWares"));

        if (iid_docs == null || iid_wares == null) return;

        // Common documents are looked up by id in the value type of the declaration's documents
        // attribute, and wares in the value type of its wares attribute.
        Type commonDocType = getType(decl, "documents");

        // удаляет документы товаров, совпадающие с выбранными общими документами
        for (int i = 0; i < iid_wares.length; i++) {
            Type typeWares = getType(decl, "wares");
            // Each id must parse as a long; otherwise NumberFormatException aborts every remaining
            // ware.
            long idWares = Long.parseLong(iid_wares[i]);
            Instance ware = typeWares.getInstance(idWares);

            for (int j = 0; j < iid_docs.length; j++) {
                // 1. формируем строчку для сравнения из общего документа
                String commonDoc = "";

                long idCommonDoc = Long.parseLong(iid_docs[j]);
                Instance inCommonDoc = commonDocType.getInstance(idCommonDoc);

                //  - получаем код, номер и дату

                if (!Util.isEmptyOrNull(inCommonDoc, "PrDocumentModeCode.code")) {
                    commonDoc += Util.get(inCommonDoc, "PrDocumentModeCode.code");
                }
                if (!Util.isEmptyOrNull(inCommonDoc, "prDocumentNumber")) {
                    commonDoc += Util.get(inCommonDoc, "prDocumentNumber");
                }
                if (!Util.isEmptyOrNull(inCommonDoc, "prDocumentDate")) {
                    // The date is appended in its toString form, the same form used for the ware
                    // documents below, so the two keys compare consistently.
                    commonDoc += Util.get(inCommonDoc, "prDocumentDate");
                }

                // 2. сравниваем с документами товара
                Collection<Instance> documents = (Collection<Instance>) Util.get(ware, "DTPresentedDocument");
                Iterator<Instance> it = documents.iterator();
                while (it.hasNext()) {
                    Instance doc = it.next();
                    // поле предоставленный документ
                    String prDoc = "";

                    if (!Util.isEmptyOrNull(doc, "PrDocumentModeCode.code")) {
                        prDoc += Util.get(doc, "PrDocumentModeCode.code");
                    }
                    if (!Util.isEmptyOrNull(doc, "prDocumentNumber")) {
                        prDoc += Util.get(doc, "prDocumentNumber");
                    }
                    if (!Util.isEmptyOrNull(doc, "prDocumentDate")) {
                        prDoc += Util.get(doc, "prDocumentDate");
                    }
                    // 3. удаляем совпадающие
                    if (commonDoc.equals(prDoc)) {
                        doc.delete();
                        it.remove();
                    }
                }
                // пересчитать индекс сортировки
                int i1 = 1;
                Iterator<Instance> itUpdate = documents.iterator();
                while (itUpdate.hasNext()) {
                    Instance doc = itUpdate.next();
                    Short ind = (Short)Util.get(doc, "sortIndex");

                    if(ind == null || ind.shortValue() != i1) {
                        Util.set(doc, new Short((short) i1), "sortIndex");
                        doc.store();
                    }
                    ++i1;
                }
            }
        }
    }

    /**
     * Returns the value type declared for the named attribute; an undeclared name leaves attr null
     * and getValueType then throws.
     */
    private Type getType(Instance in, String name) {
        Type type = in.getType();
        Attribute attr = type.getAttribute(name);
        return attr.getValueType();
    }
}
