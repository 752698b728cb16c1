/*
 * Starts a special-requirements lookup prefilled from the goods item being edited. It reads the
 * form stored as "_form" in the parent context's session, then copies the goods code, the global
 * date and the customs mode code into a new TSSpecialRequirementObject. The object is stored as
 * "data", where Refresh picks it up.
 */
package com.torvaren.customs.requirements.activity;

import com.torvaren.customs.requirements.TSSpecialRequirementObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Current implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        TSSpecialRequirementObject ro = new TSSpecialRequirementObject();
        Date date = Util.getGlobalDate(request);
        ro.setDate(date);
        Form form = (Form)ctx.getParent().getSessionObject("_form");
        Instance ware = form.getInstance();

        ro.setNomenclature((String)Util.get(ware, "nomenclature.code"));
        // For a VDTWare the customs mode comes from the main mode of its declaration, while other
        // wares carry the mode code themselves.
        if (Util.instanceOf(ware, "VDTWare")) {
            Instance declaration = (Instance)Util.get(ware, "declaration");
            ro.setCustomsModeCode((String)Util.get(declaration, "mainCustomsMode.code"));
        } else {
            ro.setCustomsModeCode((String)Util.get(ware, "MainCustomsModeCode.code"));
        }

        ctx.putSessionObject("data", ro);
    }
}
