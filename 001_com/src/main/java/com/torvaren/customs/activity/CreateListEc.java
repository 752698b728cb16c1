/*
 * Always sets this context's "_form" to the parent form's CollectionForm for the attribute named
 * by "attrName", replacing any existing one. It has no special cases, and when the form has no
 * such collection the current "_form" is left as it was.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class CreateListEc implements Activity {
    public CreateListEc() {
    }

    public void process(Context ctx,
                        ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        Parameters param) throws Exception {
        Context parent = ctx.getParent();
        Form form = (Form) parent.getSessionObject("_form");
        String id =  param.getParameterValue("attrName");
        CollectionForm cf = form.getCollection(id);
        if (cf != null) {
            ctx.putSessionObject("_form", cf);
        }
    }
}
