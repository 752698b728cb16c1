/*
 * Saves the payment-commission instance held in the session form. Request parameters are applied
 * only when "wid" is blank or names that same instance. checkAndUpdate reads "suma", "copied" and
 * "residue" before and after applying the parameters. If any of the three changed, including a
 * change to or from null, it passes the old values, the request and the instance to
 * PaymentComissionLogger under the action "SAVE". process stores the instance whether or not the
 * parameters were applied.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.PaymentComissionLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class SavePaymentComission implements Activity {

    @Override
    public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");

        // The update and any logging must finish first, so that store persists the values just
        // applied.
        checkAndUpdate(form, param, request);
        
        form.getInstance().store();
    }

    @SuppressWarnings("unchecked")
    private void checkAndUpdate(Form form, Parameters param,
            HttpServletRequest request) {

        String wid = param.getParameterValue("wid");
        // If the wid names a different instance, both the update and the logging are skipped, yet
        // process still stores the instance unchanged.
        if (wid == null || wid.trim().length() == 0
                || (form.getInstance().id().equals(parseWid(wid)))) {

            // These snapshots must be taken before form.update overwrites the fields in place;
            // otherwise the logger would receive the new values as the old ones.
            Double oldSum = (Double) Util.get(form.getInstance(), "suma");
            Double oldCopied = (Double) Util.get(form.getInstance(), "copied");
            Double oldResidue = (Double) Util.get(form.getInstance(), "residue");
            
            form.update(param);
          
            Double newSum = (Double) Util.get(form.getInstance(), "suma");
            Double newCopied = (Double) Util
                    .get(form.getInstance(), "copied");
            Double newResidue = (Double) Util.get(form.getInstance(),
                    "residue");
            
            // Each field is compared with nulls handled. For example, suma 100.0 → 100.0 with
            // copied null → 5.0 logs, while three unchanged values log nothing.
            if ( (oldSum == null && newSum != null)
                    || (oldSum != null && newSum == null)
                    || (oldSum != null && newSum != null && !oldSum
                            .equals(newSum))
                    || (oldCopied == null && newCopied != null)
                    || (oldCopied != null && newCopied == null)
                    || (oldCopied != null && newCopied != null && !oldCopied
                            .equals(newCopied))
                    || (oldResidue == null && newResidue != null)
                    || (oldResidue != null && newResidue == null)
                    || (oldResidue != null && newResidue != null && !oldResidue
                            .equals(newResidue))) {
                
                new PaymentComissionLogger().saveLog(request,
                        form.getInstance(), "SAVE", oldSum, oldCopied,
                        oldResidue );
            }

        }

    }

    /**
     * The value is parsed as given, without trimming, so " 42" falls into the catch branch.
     */
    private Long parseWid(String wid) {
        try {
            return Long.parseLong(wid);
        } catch (NumberFormatException e) {
            // a non-numeric id matches no instance
            return Long.MAX_VALUE;
        }
    }

}
