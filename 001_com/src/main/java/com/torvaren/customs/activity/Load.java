/*
 * Opens an instance for editing. It looks up the type by name, loads the instance by id and puts
 * it in a new form under the session key _form. It then applies the current user's abstract-number
 * settings to the instance and stores it.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.condition.activity.SetAbstractNumber;
import com.torvaren.customs.condition.activity.SetSettings;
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

public class Load implements Activity {

    private static Logger log = Logger.getLogger (Load.class);

    public void process (Context ctx,
                         ActionMapping mapping,
                         HttpServletRequest request,
                         HttpServletResponse response,
                         Parameters param) throws Exception {

        String name = param.getParameterValue ("typeName");
        String id = param.getParameterValue ("iid");
        // Only "1" turns showAll on.
        boolean showAll = "1".equals (param.getParameterValue ("showAll"));

        Type type = ctx.getTypeFactory ().getType (name);
        // A missing or non-numeric iid makes the Long constructor throw NumberFormatException
        // before the session is touched.
        Instance in = type.getInstance (new Long (id));
        log.info ("Loaded Instance id=" + in.id () + ". Type=" + in.getType ());
        Form form = new Form (type, in, showAll);

        ctx.putSessionObject ("_form", form);
        set (ctx, request, in);
    }

    /**
     * This method sets abstract-number using the settings of the current user.
     */
    private void set (final Context ctx,
                      final HttpServletRequest request,
                      final Instance instance) {

        // The user form is read from the HTTP session under _user, not from the engine context
        // that holds _form.
        Form form = (Form) request.getSession ().getAttribute ("_user");
        Instance user = form.getInstance ();

        // The settings are derived from the user instance through the type factory, and the
        // instance is stored right after so the number persists.
        SetAbstractNumber.set (instance, SetSettings.get (ctx.getTypeFactory (), user));
        instance.store ();
    }
}
