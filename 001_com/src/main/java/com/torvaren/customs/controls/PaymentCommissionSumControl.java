/*
 * Recomputes the copied and residue fields of a payment commission after its sum changes. It
 * returns both as choices, stores them on the instance, and logs the change together with the
 * values held before the update.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.user.log.PaymentComissionLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class PaymentCommissionSumControl implements Control {
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
                                  HttpServletResponse response, Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form)ctx.getSessionObject("_form");
        // Captured before form.update so the log can record the prior state.
        Double oldSum = (Double) Util.get(form.getInstance(), "suma");
        Double oldCopied = (Double) Util.get(form.getInstance(), "copied");
        Double oldResidue = (Double) Util.get(form.getInstance(), "residue");

        form.update(param);
        Instance in = form.getInstance();
        Double sum =(Double) Util.get(in,"suma");

        // With no sum after the update, an empty reply is returned and nothing is logged.
        if (sum == null) {
            return def;
        }

        Double copied = (Double) Util.get(in,"copied");
        Double residue = (Double) Util.get(in,"residue");
        // Residue is derived from sum and copied. With no copied value it is the whole sum. When
        // sum exceeds copied it is the difference (sum 100, copied 30 gives 70). Otherwise copied
        // resets to 0 and residue equals the sum (sum 20, copied 30 gives copied 0, residue 20).
        if (copied == null) {
            copied = 0.0;
            residue = sum;
        } else {
            if (sum > copied) {
                residue = sum - copied;
            } else {
                copied = 0.0;
                residue = sum;
            }
        }

        Choice ch = new Choice();
        ch.add("copied","",copied,0);
        ch.add("residue","",residue,0);

        def.addChoice(ch);
        Util.set(in,copied,"copied");
        Util.set(in,residue,"residue");

        PaymentComissionLogger paymentComissionLogger = new PaymentComissionLogger();
        paymentComissionLogger.saveLog(request,  in, "CHANGE_SUM_OR_COPIED", oldSum, oldCopied, oldResidue);
        return def;
    }
}
