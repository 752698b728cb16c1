/*
 * Fills the current form's instance with a UNP code. It takes the first non-empty "unp.code" among
 * the "calculationDetalis" entries of the instance in the parent context's form. The instance is
 * changed in memory only and is not stored.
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

public class SetUNP implements Activity {
    @SuppressWarnings("unchecked")
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
            HttpServletResponse response, Parameters param) throws Exception {
        Form f = (Form)ctx.getSessionObject("_form");
        Instance calc = f.getInstance();
        
        // The details are read from the parent context's "_form", not from this context's own
        // form.
        Form parentF = (Form)ctx.getParent().getSessionObject("_form");
        Instance parent = parentF.getInstance();
        Collection<Instance> calculationDetails = (Collection<Instance>)Util.get(parent, "calculationDetalis");
        if (calculationDetails == null || calculationDetails.size() == 0)
            return;
        
        for (Instance cd : calculationDetails) {
            String unp = (String)Util.get(cd, "unp.code");
            // Entries with a null or empty code are passed over.
            if (unp == null || unp.equals(""))
                continue;
            
            Util.set(calc, unp, "unp.code");
            // The first usable code wins; any later entries are not examined.
            return;
        }
    }
}
