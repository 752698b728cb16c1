/*
 * Sets the declaration's prDocumentNumber from the presented documents of the first ware, in
 * iteration order. The number of the first document with mode code 03011 is copied; if there is no
 * such document, or no wares or documents, the field is set to null.
 */
package com.torvaren.customs.activity.st;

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

public class STSetPrDocumentNumber implements Activity{
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance in = form.getInstance();
        Collection<Instance> wares = (Collection<Instance>) Util.get(in, "wares");
        // wares must not be null. An empty collection sets prDocumentNumber to null.
        if(wares.size() > 0) {
            Instance ware = wares.iterator().next();
            Collection<Instance> documents = (Collection<Instance>) Util.get(ware, "DTPresentedDocument");
            if(documents != null && documents.size() > 0) {
                // перебираем документы, пока не найдем нужный
                for (Instance doc : documents)  {
                    // Putting the literal on the left means a document with a null code simply
                    // fails the match instead of throwing.
                    if("03011".equals(Util.get(doc,"PrDocumentModeCode.code"))) {
                        Util.set(in, Util.get(doc, "prDocumentNumber"), "prDocumentNumber");
                        return;
                    }
                    // если не нашли, то сохраняем пустое значение
                    Util.set(in, null, "prDocumentNumber");
                }
            }
            else {Util.set(in, null, "prDocumentNumber");}
        }
        else {Util.set(in, null, "prDocumentNumber");}
    }
}
