/*
 * Publishes a CollectionForm as this context's "_form" so a nested list page can show one
 * collection of the parent context's form. An existing "_form" is kept, so re-entering the page
 * does not rebuild the list. For the two Epi declaration instance names, the list is built from
 * the "wareConsignment" collection instead of the attribute named by "attrName".
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CreateList implements Activity {
    public CreateList() {
    }

    public void process(Context ctx,
                        ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        Parameters param) throws Exception {
        if (ctx.getSessionObject("_form") != null) return;
        Context parent = ctx.getParent();
        Form form = (Form) parent.getSessionObject("_form");
        String id =  param.getParameterValue("attrName");
        // Chosen by the parent instance's name, not by the requested attribute; "attrName" is not
        // used on this path.
        if (form.getInstance().getName().equals("EpiAutoDeclaration") ||
            form.getInstance().getName().equals("EpiRailwayDeclaration")    ) {
                Collection<Instance> wareConsignment =
                Util.getCollection(form.getInstance(), "wareConsignment");
                if(wareConsignment != null){
                    // The entries are copied into a new list, so the CollectionForm holds a
                    // separate list of the same instances and not the declaration's collection.
                    Collection<Instance> allWares = new ArrayList<Instance>();
                    for(Instance wareCon : wareConsignment){
                        allWares.add(wareCon);
                    }
                    CollectionForm cf = new CollectionForm(allWares, form.getType());
                    ctx.putSessionObject("_form", cf);
                } else return;
        } else {
            CollectionForm cf = form.getCollection(id);
            if (cf != null) {
                ctx.putSessionObject("_form", cf);
            }
        }
    }
}
