/*
 * Records which configuration was just viewed. It puts the id of this context's form instance into
 * the HTTP session under "_just_viewed_configuration_", reading the form from ctx itself rather
 * than its parent.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class ViewSelected implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters params) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        request.getSession().setAttribute("_just_viewed_configuration_", form.getInstance().id());
    }

}
