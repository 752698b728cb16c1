/*
 * Recomputes the values of every row in the current form's "wares" collection by passing the
 * collection form to Compute45Control for each row.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.controls.Compute45Control;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class RecomputeCosts implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        CollectionForm cf = form.getCollection("wares");
        // init resets the cursor, and next moves it to each row in turn, so compute works on the
        // current row through cf.
        cf.init();
        while (cf.hasNext()) {
            cf.next();
            Compute45Control.compute(cf);
        }
    }
}
