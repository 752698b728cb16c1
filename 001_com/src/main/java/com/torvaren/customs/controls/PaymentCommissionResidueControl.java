/*
 * Logs a change to a payment commission's residue. The old suma, copied and residue values are
 * read before form.update applies the request, so the log entry gets both the earlier values and
 * the updated instance. The reply is an empty definition.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.user.log.PaymentComissionLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class PaymentCommissionResidueControl implements Control{
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
                                  HttpServletResponse response, Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form)ctx.getSessionObject("_form");
        // Must be read before form.update below, which overwrites these fields.
        Double oldSum = (Double) Util.get(form.getInstance(), "suma");
        Double oldCopied = (Double) Util.get(form.getInstance(), "copied");
        Double oldResidue = (Double) Util.get(form.getInstance(), "residue");

        form.update(param);
        PaymentComissionLogger paymentComissionLogger = new PaymentComissionLogger();
        paymentComissionLogger.saveLog(request,  form.getInstance(), "CHANGE_RESIDUE", oldSum, oldCopied, oldResidue);
        return def;
    }
}
