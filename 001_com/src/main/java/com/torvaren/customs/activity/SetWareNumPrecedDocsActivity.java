/*
 * Stamps each ware's index onto its preceding documents and then stores the form's instance. The
 * "warePrecedDoc" request parameter names the ware attribute that holds the document collection.
 * For every ware of the instance's declaration, each such document receives the ware's "wareIndex"
 * as a string in "precedingDocumentWareNumber".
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

public class SetWareNumPrecedDocsActivity implements Activity{

    @SuppressWarnings("unchecked")
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
            HttpServletResponse response, Parameters param) throws Exception {

        String warePrecedDoc = param.getParameterValue("warePrecedDoc");
        
        ctx.getTypeFactory();
        
        Form form = (Form)ctx.getSessionObject("_form");
        Instance instance = form.getInstance();
        Instance decl = (Instance) Util.get(instance, "declaration");
        
        Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
        
        for (Instance ware: wares) {
            // The attribute name comes from the request, so the same activity can stamp different
            // document collections.
            Collection<Instance> documents = (Collection<Instance>) Util.get(ware, warePrecedDoc);
            for(Instance document: documents) {
                // The index is stored as text; for example, wareIndex 3 becomes "3".
                Util.set(document, Util.get(ware, "wareIndex").toString(), "precedingDocumentWareNumber");
            }
        }
        
        // A single store runs after all wares are processed.
        instance.store();
    }
}
