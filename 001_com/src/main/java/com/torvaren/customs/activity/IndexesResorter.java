/*
 * Re-sorts a child collection of the current session form's instance by the comma-separated sortby
 * fields and renumbers it. The sorted copy is written back into the same collection object. Each
 * child then gets sortIndex 1..n in the new order and is stored, and the parent instance is stored
 * last.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.AscInstanceComparator;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.DescInstanceComparator;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class IndexesResorter implements Activity {

    @SuppressWarnings ("unchecked")
    public void process (Context context,
                         ActionMapping mapping,
                         HttpServletRequest request,
                         HttpServletResponse response,
                         Parameters param) throws Exception {

        String childType = param.getParameterValue ("typeChild");
        String[] sortFields = param.getParameterValue ("sortby").split (",");
        String mode = param.getParameterValue ("mode");

        if (childType == null || sortFields == null) {
            return;
        }

        Form form = (Form) context.getSessionObject ("_form");
        Instance in = form.getInstance ();
        Collection<Instance> col = (Collection) Util.get (in, childType);

        List list = new ArrayList (col);
        Comparator comparator = null;

        // Only the exact value "desc" sorts descending; any other mode, including none, sorts
        // ascending.
        if ("desc".equals (mode)) {
            comparator = new DescInstanceComparator (sortFields);
        }
        else {
            comparator = new AscInstanceComparator (sortFields);
        }

        Collections.sort (list, comparator);

        // Clearing and refilling keeps the collection object the instance already holds instead of
        // replacing it.
        col.clear ();
        col.addAll (list);

        // Pre-increment makes ranks start at 1, so three children get 1, 2 and 3.
        short rank = 0;
        for (Instance item : col) {
            Util.set (item, new Short (++rank), "sortIndex");
            item.store ();
        }

        in.store ();
    }
}
