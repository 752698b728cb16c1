/*
 * Builds a form listing the "positions" of the instance edited in the "_form" form two context
 * levels up, and stores it as this context's own "_form".
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class ShowPositions implements Activity {

    @SuppressWarnings("unchecked")
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
            HttpServletResponse response, Parameters param) throws Exception {

        // If the grandparent context holds no "_form", form is null and the next line throws.
        Form form = (Form) ctx.getParent().getParent().getSessionObject("_form");
        Instance dec = form.getInstance();

        Collection<Instance> col = (Collection<Instance>) Util.get(dec, "positions");

        // The element type comes from the declared "positions" attribute, not from the
        // collection's contents.
        Type type = dec.getType().getAttribute("positions").getValueType();

        CollectionForm cf = new CollectionForm(col, type);
        // Same "_form" key, but stored in ctx, not the grandparent.
        ctx.putSessionObject("_form", cf);

    }
}
