/*
 * Opens an individual waybill for editing. The type named by typeIndividualWaybill is looked up,
 * and the instance with id idIndividualWaybill is loaded and wrapped in a new form stored in the
 * session under _form, replacing any form there. Unlike Load, it applies no user settings and
 * stores nothing.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class LoadIndividualWaybill implements Activity {

    private static Logger log = Logger.getLogger (Load.class);

    public void process (Context ctx,
                         ActionMapping mapping,
                         HttpServletRequest request,
                         HttpServletResponse response,
                         Parameters param) throws Exception {

        String name = param.getParameterValue ("typeIndividualWaybill");
        String id = param.getParameterValue ("idIndividualWaybill");
        // Only "1" turns showAll on.
        boolean showAll = "1".equals (param.getParameterValue ("showAll"));

        Type type = ctx.getTypeFactory ().getType (name);
        // A missing or non-numeric id throws NumberFormatException from the Long constructor.
        Instance in = type.getInstance (new Long (id));
        log.info ("Loaded Instance id=" + in.id () + ". Type=" + in.getType ());
        Form form = new Form (type, in, showAll);
        ctx.putSessionObject ("_form", form);
    }
}
