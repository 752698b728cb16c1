/*
 * Moves the session form to the sibling before or after the current instance. The siblings are the
 * childName collection of the instance's parentName reference, walked in iteration order. When the
 * current instance is found, the form is replaced by a new one on its neighbour; at either end the
 * form stays as it is.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Jump implements Activity {

    @SuppressWarnings ("unchecked")
    public void process (Context ctx,
                         ActionMapping mapping,
                         HttpServletRequest request,
                         HttpServletResponse response,
                         Parameters param) throws Exception {

        String parentName = param.getParameterValue ("typeName");
        String childName = param.getParameterValue ("typeChild");
        // Only "1" means next; any other value, or none, means previous.
        boolean isNext = "1".equals (param.getParameterValue ("next"));

        Form form = (Form) ctx.getSessionObject ("_form");
        Instance in = form.getInstance ();

        Instance parent = (Instance) Util.get (in, parentName);
        Collection<Instance> col = (Collection<Instance>) Util.get (parent, childName);
        Instance prev = null;

        for (Iterator<Instance> it = col.iterator (); it.hasNext ();) {

            Instance i = (Instance) it.next ();
            if (isNext) {
                // Instances are matched by id, not by object. On the last item hasNext is false,
                // so the loop ends without a jump.
                if (i.id ().equals (in.id ()) && it.hasNext ()) {
                    i = it.next ();
                    ctx.putSessionObject ("_form", new Form (i.getType (), i));
                    return;
                }
            }
            else {
                if (i.id ().equals (in.id ()) && prev != null) {
                    ctx.putSessionObject ("_form", new Form (prev.getType (), prev));
                    return;
                }
                // The current instance is first in the collection, so there is no previous one and
                // the form is kept.
                if (i.id ().equals (in.id ()))
                    return;
            }
            // prev trails one item behind i, which the previous-item branch relies on.
            prev = i;
        }

    }
}
