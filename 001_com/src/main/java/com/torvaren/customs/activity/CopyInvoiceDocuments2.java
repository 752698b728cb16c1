/*
 * Duplicates the selected entries of the declaration's "invoiceDocuments2" collection. findById
 * matches each selected id against that collection. TypeConverter converts the match into a new
 * instance of the attribute's value type, which is numbered after the existing entries, appended
 * and stored.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.TypeConverter;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class CopyInvoiceDocuments2 implements Activity{

    /**
     * Returns the first document whose id has the same string form as id, or null when items is
     * null or nothing matches.
     */
    private Instance findById(Collection<?> items, long id) {
        if (items != null) {
            for (Object item : items) {
                Instance candidate = (Instance) item;
                if (String.valueOf(candidate.id()).equals(String.valueOf(id))) {
                    return candidate;
                }
            }
        }
        return null;
    }

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {

        String idSelectType = param.getParameterValue("idSelectType");
        // The request must carry the parameter named by "idSelectType", and each value must parse
        // as a long.
        String[] iid = param.getParameterValues(idSelectType);
        Form form = (Form) ctx.getSessionObject("_form");
        Instance declaration = form.getInstance();
        Collection<Instance> invoiceDocuments2 = Util.getCollection(declaration, "invoiceDocuments2");
        Type invoiceDocumentType = declaration.getType().getAttribute("invoiceDocuments2").getValueType();
        for(int i = 0; i < iid.length; i++) {
            long id = Long.parseLong(iid[i]);
            Instance newDoc = invoiceDocumentType.newInstance();
            Instance currentDoc = findById(invoiceDocuments2, id);
            // Ids that match no existing document are skipped.
            if (currentDoc == null) {
                continue;
            }
            TypeConverter converter = new TypeConverter(currentDoc, newDoc);
            newDoc = converter.convertTypes(request, currentDoc, newDoc);
            // With 4 documents the first copy gets sortIndex 5, and the next gets 6 because the
            // first was already added.
            Util.set(newDoc, new Short((short)(invoiceDocuments2.size()+1)), "sortIndex");
            invoiceDocuments2.add(newDoc);
            newDoc.store();
        }
        
    }
}
