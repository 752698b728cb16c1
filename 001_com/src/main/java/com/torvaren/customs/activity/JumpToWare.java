/*
 * Switches the session form to one item of the wares collection held by the parent context's form
 * instance, chosen by zero-based position.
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

public class JumpToWare implements Activity {

    @SuppressWarnings ("unchecked")
    public void process (Context ctx,
                         ActionMapping mapping,
                         HttpServletRequest request,
                         HttpServletResponse response,
                         Parameters param) throws Exception {

        // A missing or non-numeric index leaves idx at 0 and so selects the first ware;
        // Integer.parseInt also throws NumberFormatException for null.
        String index = param.getParameterValue ("index");
        int idx = 0;
        try {
            idx = Integer.parseInt (index);
        }
        catch (NumberFormatException e) {
        }

        Form form = (Form) ctx.getSessionObject ("_form");
        Form parentForm = (Form) ctx.getParent ().getSessionObject ("_form");

        Collection<Instance> col = (Collection<Instance>) Util.get (parentForm.getInstance (), "wares");

        // Positions are counted in iteration order, so index "2" picks the third ware. A negative
        // or too large index matches nothing, and the form keeps its instance.
        int i = 0;
        for (Instance in : col) {
            if (idx == i++) {
                form.setInstance (in);
                break;
            }
        }
    }
}
