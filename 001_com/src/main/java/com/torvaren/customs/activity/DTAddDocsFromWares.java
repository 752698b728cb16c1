/*
 * Copies the presented documents of every ware of the declaration in "_form" into the
 * declaration's "documents" collection, skipping documents already present. With "clearDocs" equal
 * to "1", the existing documents are deleted first, so the list is rebuilt from the wares.
 * Duplicates are found by a key of mode code, number and date.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class DTAddDocsFromWares implements Activity {

    @Override
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Boolean clearDocs = "1".equals(param.getParameterValue("clearDocs"));
        Form declForm = (Form) ctx.getSessionObject("_form");
        Instance decl = declForm.getInstance();

        Collection<Instance> declDoc = (Collection<Instance>) Util.get(declForm.getInstance(), "documents");

        // Deleting through the iterator both removes each stored document and empties the
        // collection without a concurrent-modification failure.
        if (clearDocs && !declDoc.isEmpty()) {
            for (Iterator<Instance> it = (Iterator<Instance>) declDoc.iterator(); it.hasNext();) {
                Instance doc = (Instance) it.next();
                doc.delete();
                it.remove();
            }
        }

        // Seeded with the keys of the documents already on the declaration, so they are not added
        // again.
        List<String> uniqueDocs = new ArrayList<String>();
        for (Instance doc : declDoc) {
            uniqueDocs.add(docKey(doc));
        }

        Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");

        for (Iterator<Instance> it = (Iterator<Instance>) wares.iterator(); it.hasNext();) {
            Instance ware = (Instance) it.next();
            // New documents take the value type of the ware's DTPresentedDocument attribute, not
            // the type of the declaration's list.
            Type typeDoc = getType(ware, "DTPresentedDocument");
            
            Collection<Instance> documents = (Collection<Instance>) Util.get(ware, "DTPresentedDocument");

            for(Instance doc : documents) {
                String indoc = docKey(doc);

                // The same document on several wares is added once. Documents with none of the
                // three fields all share the empty key, so only the first one is added.
                if (!uniqueDocs.contains(indoc)) {
                    uniqueDocs.add(indoc);

                    Instance in = typeDoc.newInstance();
                    Util.copyWithoutRef(doc, in);
                    // sortIndex continues the declaration's numbering, e.g. with 3 documents the
                    // copy gets 4, stored as a short.
                    Integer sortInt = declDoc.size() + 1;
                    Util.set(in, sortInt.shortValue(), "sortIndex");

                    declDoc.add(in);
                    in.store();
                }
            }
        }
    }

    /**
     * Concatenates the mode code, the document number and the date as returned by Format.c,
     * skipping empty fields, with no separator between parts.
     */
    private String docKey(Instance doc) {
        String indoc = "";
        if (!Util.isEmptyOrNull(doc, "PrDocumentModeCode.code")) indoc += Util.get(doc,"PrDocumentModeCode.code");
        if (!Util.isEmptyOrNull(doc, "prDocumentNumber")) indoc += Util.get(doc, "prDocumentNumber");
        if (!Util.isEmptyOrNull(doc, "prDocumentDate")) indoc += Format.c((Object) Util.get(doc, "prDocumentDate"));
        return indoc;
    }

    private Type getType(Instance in, String name){
        Type type = in.getType();
        Attribute attr = type.getAttribute(name);
        return attr.getValueType();
    }
}
