/*
 * Prepares a goods item added to a declaration form. It sets the item's wareIndex to the size of
 * the declaration's goods collection. When that collection holds at least two goods, it also
 * copies the delivery point from the second-to-last one in iteration order.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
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

public class AddDcc1WareCondition implements Activity, PaymentConstants {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        Form form = (Form)ctx.getSessionObject("_form");
        Instance ware = form.getInstance();
        Instance dec = (Instance)Util.get(ware, "declaration");
        Collection<Instance> col = (Collection<Instance>)Util.get(dec, "wares");
        Util.set(ware, new Short((short)col.size()), "wareIndex");
        int ind = 0;
        // The guard requires a size of at least 2. For example, with 3 goods the wareIndex is 3,
        // the loop reads elements 0 and 1, and element 1 supplies the delivery point. With 0 or 1
        // goods, nothing is copied.
        if ((ind = col.size() - 1) > 0) {
            Iterator<Instance> it = col.iterator();
            Instance in = null;
            int i = 0;
            while (it.hasNext() && i < ind) {
                in = it.next();
                ++i;
            }
            Util.set(ware, Util.get(in, "deliveryPoint"), "deliveryPoint");
        }
    }
}
