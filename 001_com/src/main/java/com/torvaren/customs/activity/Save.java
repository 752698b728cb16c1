/*
 * Saves the session form: it fills the form from the request parameters when the "wid" check
 * passes, and then always stores the form's instance.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class Save implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        checkAndUpdate(form, param);
        form.getInstance().store();
    }

    /**
     * If "wid" is given and not blank, it must name the form instance's id, or the update is
     * skipped. For example, "42" updates only the form whose id is 42. Text that is not a number
     * leaves Long.MAX_VALUE, which normally matches no id. A missing or blank "wid" always
     * updates.
     */
    private void checkAndUpdate(Form form, Parameters param) {
        String wid = param.getParameterValue("wid");
        if (wid != null && wid.trim().length() != 0) {
            Long interId = Long.MAX_VALUE;
            try {
                interId = Long.parseLong(wid);
            } catch (NumberFormatException e) {

            }
            if (!form.getInstance().id().equals(interId))
                return;
        }
        form.update(param);
    }
}
