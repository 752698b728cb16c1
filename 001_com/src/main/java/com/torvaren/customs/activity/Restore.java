/*
 * Takes instances back out of the trash. It walks the session collection form, and for each row
 * whose id is in the "iid" parameters it clears "isTrash" and removes the row from the form.
 * Restored rows of type DTDeclaration or FccpDeclaration are also recorded through
 * PaymentComissionLogger with "RESTORE_DECLARATION".
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.PaymentComissionLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Restore implements Activity {

    /**
     * This is the session key of the collection form to walk, and subclasses can override it to
     * use a different form.
     */
    protected String getParameterKey() {
        return "_form";
    }

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        CollectionForm form = (CollectionForm) ctx.getSessionObject(getParameterKey());
        String[] iid = param.getParameterValues("iid");
        form.init();
        // A Filter is walked page by page, so only the rows on its current page are checked. Other
        // collection forms are walked in full.
        if (form instanceof Filter) {
            while (((Filter)form).hasNextOnPage()) {
                ((Filter)form).nextOnPage();
                Instance in = form.getInstance();
                if (isExists(iid, in.id())) {
                    // Setting "isTrash" to FALSE restores the instance, and remove then takes it
                    // out of the list that this form shows.
                    Util.set(in, Boolean.FALSE, "isTrash");
                    form.remove();
                    //Логируем удаление декларации
                    if (Util.instanceOf(in, "DTDeclaration") || Util.instanceOf(in, "FccpDeclaration")) {
                        PaymentComissionLogger plog = new PaymentComissionLogger();
                        plog.logDecDeletion(request, in, "RESTORE_DECLARATION");
                    }

                }
            }
        } else {
            while (form.hasNext()) {
                form.next();
                Instance in = form.getInstance();
                if (isExists(iid, in.id())) {
                    Util.set(in, Boolean.FALSE, "isTrash");
                    form.remove();
                    //Логируем удаление декларации
                    if (Util.instanceOf(in, "DTDeclaration") || Util.instanceOf(in, "FccpDeclaration")) {
                        PaymentComissionLogger plog = new PaymentComissionLogger();
                        plog.logDecDeletion(request, in, "RESTORE_DECLARATION");
                    }
                }
            }
        }
    }

    /**
     * Returns true when id matches one of the iid strings read as a Long. A null array gives
     * false. A string that is not a number makes new Long throw NumberFormatException.
     */
    private boolean isExists(String[] iid, Long id) {
        boolean result = false;
        for (int i= 0; iid != null && (i < iid.length); i++) {
            if (id.equals(new Long(iid[i]))) {
                result = true;
                break;
            }
        }
        return result;
    }
}
