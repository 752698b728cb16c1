/*
 * Fills the name and unit.short fields of the session form's instance from its linked ware, then
 * stores the form. The name is the ware description, or the nomenclature long name when the ware's
 * declaration is a DcdDeclaration.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CopyToMarkings implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        // Request values are applied before anything is read, so the ware is read after the
        // update, and the copied fields then overwrite any posted name or unit.
        form.update(param);
        Instance m = form.getInstance();
        Instance ware = (Instance) Util.get(m, "ware");
        // The description is written first and is replaced below only for DcdDeclaration wares.
        Util.set(m, Util.get(ware, "description"), "name");
        if (isDcd(ware)) {
            Util.set(m, Util.get(ware, "nomenclature.longName"), "name");
        }
        Util.set(m, Util.get(ware, "unit.short"), "unit.short");
        form.store();
    }

    /**
     * Reports whether the ware's declaration is a DcdDeclaration.
     */
    private boolean isDcd(Instance ware) {
        Instance dec = (Instance) Util.get(ware, "declaration");
        return Util.instanceOf(dec, "DcdDeclaration");
    }
}
