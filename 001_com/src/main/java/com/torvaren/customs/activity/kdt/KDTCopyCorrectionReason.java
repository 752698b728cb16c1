/*
 * Copies the correction code, the correction cause code and six correction reason codes from the
 * form's current instance onto every ware of its declaration, storing each changed ware.
 */
package com.torvaren.customs.activity.kdt;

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
 * Копирование граф коррекции во все товары декларации
 */
public class KDTCopyCorrectionReason implements Activity {

    // Переносит значения граф коррекции текущего документа во все товары декларации
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
            throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance in = form.getInstance();
        // When the form shows a single KDTWare, its declaration is reached through the
        // "declaration" attribute; otherwise the form instance is taken as the declaration itself.
        Instance decl = Util.instanceOf(in, "KDTWare") ? (Instance) Util.get(in, "declaration") : in;

        Collection<Instance> wares = Util.getCollection(decl, "wares");
        // A declaration without a wares collection is left untouched, and nothing is stored.
        if (wares != null) {
            for (Instance ware : wares) {
                // Source values always come from the form instance, not from the declaration, so a
                // ware being edited pushes its own codes to all wares.
                Util.set(ware, Util.get(in, "correction.code"), "correction.code");

                Util.set(ware, Util.get(in, "correctionCause.code"), "correctionCause.code");
                Util.set(ware, Util.get(in, "correctionReason1.code"), "correctionReason1.code");
                Util.set(ware, Util.get(in, "correctionReason2.code"), "correctionReason2.code");
                Util.set(ware, Util.get(in, "correctionReason3.code"), "correctionReason3.code");
                Util.set(ware, Util.get(in, "correctionReason4.code"), "correctionReason4.code");
                Util.set(ware, Util.get(in, "correctionReason5.code"), "correctionReason5.code");
                Util.set(ware, Util.get(in, "correctionReason6.code"), "correctionReason6.code");

                // Each ware is stored on its own; the declaration itself is not stored here.
                ware.store();
            }
        }
    }
}
