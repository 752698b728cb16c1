/*
 * Copies the individual waybill open in the form into a new instance of the same type, which is
 * attached to the declaration open in the parent context. TypeConverter builds the copy. The
 * copy's wares are added to the declaration, and each ware's descriptions go to the declaration,
 * while its documents, and for ECDTIndividualWaybill copies also its packaging and payment
 * records, are gathered on the copy. The copy is then numbered, added to the declaration
 * collection named by "typeChild", stored through the converter and made the session form; an
 * optional event is logged.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.WareMysticismLogging;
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

public class CopyIndividualWaybill implements Activity{
    /**
     * The Common Transit: Copies the individual waybill open in the form into the parent declaration.
     */
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {

        Form waybillForm = (Form) ctx.getSessionObject("_form");
        Instance individualWaybill = waybillForm.getInstance();
        String typeChild = param.getParameterValue("typeChild");
        // The declaration comes from the parent context's "_form", so this activity must run in a
        // context opened from the declaration form.
        Form declForm = (Form)ctx.getParent().getSessionObject("_form");
        Instance declaration = declForm.getInstance();
        Collection<Instance> col = (Collection<Instance>)Util.get(declaration, typeChild);
        Instance to = waybillForm.getType().newInstance();
        TypeConverter converter = new TypeConverter(individualWaybill, to);
        // From here on the instance returned by the converter is used, not the one passed in.
        to = converter.convertTypes(request, individualWaybill, to);
        Collection<Instance> wareFromDecl = Util.getCollection(declaration, "wares");
        wareFromDecl.addAll(Util.getCollection(to, "wares"));
        for(Instance ware: Util.getCollection(to, "wares")) {
            // Each ware's descriptions go to the declaration, while its documents are collected on
            // the new waybill.
            Collection<Instance> wareDescriptionFromDecl = Util.getCollection(declaration, "ECWareDescription");
            wareDescriptionFromDecl.addAll(Util.getCollection(ware, "ECWareDescription"));
            Collection<Instance> precedingDoc = Util.getCollection(to, "ECPrecedingDocument");
            precedingDoc.addAll(Util.getCollection(ware, "ECPrecedingDocument"));
            Collection<Instance> presentedDoc = Util.getCollection(to, "ECPresentedDocument");
            presentedDoc.addAll(Util.getCollection(ware, "ECPresentedDocument"));
            if(Util.instanceOf(to, "ECDTIndividualWaybill")) {
                Collection<Instance> ecWareIpo = Util.getCollection(to, "ECWareIPO");
                ecWareIpo.addAll(Util.getCollection(ware, "ECWareIPO"));
                Collection<Instance> payments = Util.getCollection(to, "payments");
                payments.addAll(Util.getCollection(ware, "payments"));
            }
        }

        // Numbered after the existing children: with 2 waybills already present, the copy gets
        // sortIndex 3.
        Util.set(to, new Short((short)(col.size()+1)), "sortIndex");
        col.add(to);
        converter.store();
        waybillForm = new Form(to.getType(), to);
        // Replacing "_form" makes later actions in this context work on the copy instead of the
        // original waybill.
        ctx.putSessionObject("_form", waybillForm);
        String event = param.getParameterValue("logEvent");
        // A log entry is written only for a non-empty "logEvent", and it is recorded against the
        // declaration.
        if(event != null && event.length()>0) {
            new WareMysticismLogging().saveLog(request, declaration, event);
        }
    }
}
