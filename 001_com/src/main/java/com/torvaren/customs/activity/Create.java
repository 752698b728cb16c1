/*
 * Creates an empty instance of the type named by the request parameter "typeName" and wraps it in
 * a Form that replaces the session "_form". Nothing is stored here.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class Create implements Activity 
{
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        // The type name is read from the raw request instead of from Parameters.
        String typeName = request.getParameter("typeName");
        Type type = ctx.getTypeFactory().getType(typeName);
        Instance ins = type.newInstance();
        
        Form form = new Form(type, ins);
        ctx.putSessionObject("_form", form);
    }
}
