/*
 * Reorders the parent form's "calculationDetalis" collection using the engine's instance
 * comparators, then renumbers and stores each entry. The field names to compare come from the
 * comma-separated "sortby" parameter, and the direction comes from "mode". The sorted order is
 * written back into the same collection object, and "sortIndex" is set afterwards so that it
 * follows the new order.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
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
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class PaymentIndexesResorter implements Activity, PaymentConstants {

    @SuppressWarnings("unchecked")
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        // The payment form is held in the parent context's session under "_form", not in this
        // activity's own context.
        Context parentCtx = ctx.getParent();
        Form formParent = (Form) parentCtx.getSessionObject("_form");
        final Collection<Instance> col = (Collection) Util.get(formParent.getInstance(), "calculationDetalis");
        // If the form instance has no "calculationDetalis" value, nothing is sorted or stored.
        if (col == null) return;

        // For example, "a,b" gives the fields {"a","b"}, which are passed to the comparator in
        // that order.
        String[] sortFields = param.getParameterValue("sortby").split(",");
        String mode = param.getParameterValue("mode");

        // Any mode other than exactly "desc", including a missing one, sorts in ascending order.
        Comparator comparator = null;
        if ("desc".equals(mode)) {
            comparator = new DescInstanceComparator(sortFields);
        } else {
            comparator = new AscInstanceComparator(sortFields);
        }

        List list = new ArrayList(col);
        Collections.sort(list, comparator);

        // The collection is cleared and refilled from the sorted copy instead of being replaced,
        // so the form instance keeps the same collection object.
        col.clear();
        col.addAll(list);

        // Numbering starts at 1 because of the pre-increment, so three entries get sortIndex 1, 2
        // and 3.
        short i = 0;
        for (Iterator it = col.iterator(); it.hasNext(); ) {
            Instance in_tmp = (Instance) it.next();
            Util.set(in_tmp, new Short(++i), "sortIndex");
            in_tmp.store();
        }
    }


}
