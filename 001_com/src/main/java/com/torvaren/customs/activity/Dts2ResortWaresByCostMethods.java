/*
 * Reorders the declaration's wares by cost method code in the order 2, 3, 4, 5 and then 1. A ware
 * whose primary code is 6 is placed by its base code instead, and wares that match none of these
 * follow in their original order. resort is static so that other code can call it with only a
 * Context. After ordering it renumbers wareIndex through UpdateIndexes and writes the new
 * collection back to "wares".
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * 
 * <p>Title: Dts2ResortWaresByCostMethods</p>
 *
 */
public class Dts2ResortWaresByCostMethods implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        resort(ctx);
    }

    public static void resort(Context ctx) {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance dec = form.getInstance();
        Collection <Instance> wares = (Collection<Instance>)Util.get(dec, "wares"); // NOTRANS NOI18N
        Collection <Instance> waresResorted = new ArrayList<Instance>();
        addToWaresByMethod(wares, waresResorted, "2");
        addToWaresByMethod(wares, waresResorted, "3");
        addToWaresByMethod(wares, waresResorted, "4");
        addToWaresByMethod(wares, waresResorted, "5");
        addToWaresByMethod(wares, waresResorted, "1");
        // A ware's primary code selects at most one of the passes above, so each ware is added
        // once, and the contains check, which relies on Instance equality, keeps matched wares
        // from being added again. Example: A(3), B(6 with base 2), C(1) and D(no code) end up as
        // B, A, C, D.
        for (Instance in : wares) {
            if (!waresResorted.contains(in)) {
                waresResorted.add(in);
            }
        }
        UpdateIndexes.updateIndxs(waresResorted, "wareIndex");
        Util.set(dec, waresResorted, "wares");
    }
    
    /**
     * Appends, in collFrom order, each ware whose primary code equals method, or whose primary
     * code is "6" and whose base code equals method. A null source or an empty method adds
     * nothing.
     */
    private static void addToWaresByMethod(Collection<Instance> collFrom, Collection <Instance> collTo, String method) {
        if( (collFrom == null) || (method.length() == 0) ) {
            return;
        }
        for(Instance in : collFrom) {
            String m1 = (String) Util.get(in, "costMethod.code"); // NOTRANS NOI18N
            String m2 = (String) Util.get(in, "costBaseMethod.code"); // NOTRANS NOI18N
            if(method.equals(m1)) {
                collTo.add(in);
            }
            else if("6".equals(m1) && method.equals(m2)) {
                collTo.add(in);
            }
        }
    }
}
