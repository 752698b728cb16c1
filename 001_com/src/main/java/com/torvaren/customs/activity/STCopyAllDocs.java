/*
 * Copies the presented documents of the selected declarations into the "documents" collection of
 * the declaration held by the parent form. Each "iid" parameter is the id of an STDeclaration, and
 * every DTPresentedDocument of each of its wares is looked at. Documents are de-duplicated by a
 * key built from mode code, number and formatted date. Each new key yields a stored copy with the
 * next sortIndex, and the target declaration is stored at the end.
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

public class STCopyAllDocs implements Activity {

    @SuppressWarnings("unchecked")
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

        //Получаем список идентификаторов
        String[] iid = param.getParameterValues("iid");

        Type type = ctx.getTypeFactory().getType("STDeclaration");
        Form declForm = (Form)ctx.getParent().getSessionObject("_form");
        Collection<Instance> declDoc = (Collection) Util.get(declForm.getInstance(), "documents");

        // The keys seen so far are shared across every selected declaration, so the same document
        // found on several wares is copied only once per call.
        List<String> uniqueDocs = new ArrayList<String>();

        for (int i=0; i < iid.length; i++) {
            Instance decl = type.getInstance(Long.parseLong(iid[i]));
            Collection<Instance> wares = (Collection) Util.get(decl, "wares");
            for (Iterator<Instance> it = wares.iterator(); it.hasNext();) {

                Instance ware = it.next();

                // The copy is created with the value type of the ware's DTPresentedDocument
                // attribute, so it has the same type as the source documents.
                Type typeDoc = getType(ware, "DTPresentedDocument");

                Collection<Instance> documents = (Collection)Util.get(ware, "DTPresentedDocument");
                for (Instance doc : documents) {
                    // The key joins whichever parts are present with no separator, so a document
                    // with only a mode code and a number gets a key made of those two values.
                    String indoc = "";
                    if (!Util.isEmptyOrNull(doc, "PrDocumentModeCode.code")) {
                        indoc += Util.get(doc, "PrDocumentModeCode.code");
                    }
                    if (!Util.isEmptyOrNull(doc, "prDocumentNumber")) {
                        indoc += Util.get(doc, "prDocumentNumber");
                    }
                    if (!Util.isEmptyOrNull(doc, "prDocumentDate")) {
                        indoc += Format.c(Util.get(doc, "prDocumentDate"));
                    }
                    if (!uniqueDocs.contains(indoc)) {
                        uniqueDocs.add(indoc);
                        Instance in = typeDoc.newInstance();
                        Util.copyWithoutRef(doc, in);
                        // The new document goes to the end of the list: with 3 documents already
                        // in declDoc, the copy gets sortIndex 4.
                        Integer sortInt = declDoc.size() + 1;
                        Util.set(in, sortInt.shortValue(), "sortIndex");
                        declDoc.add(in);

                        in.store();
                    }
                }
            }
        }
        declForm.getInstance().store();
    }

    /**
     * Returns the type that the named attribute of the ware's type holds, which is used to create
     * new instances of that type.
     */
    private Type getType(Instance ware, String name) {
        Type wareType = ware.getType();
        Attribute attr = wareType.getAttribute(name);
        return attr.getValueType();
    }



}
