/*
 * Copies the declaration's currency code and alpha-3 abbreviation onto every ware in its "wares"
 * collection, overwriting each ware's existing currency. A declaration without a wares collection
 * is left unchanged.
 */
package com.torvaren.customs.activity.st;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class MoveCurrencyToWares implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

        Form form = (Form) ctx.getSessionObject("_form");
        Instance in = form.getInstance();

        // Both values are read once and passed to every ware as they are, including when they are
        // null.
        String code = (String) Util.get(in, "currency.code");
        String abbr = (String) Util.get(in, "currency.alpha3");

        Collection<Instance> col = (Collection<Instance>) Util.get(in, "wares");
        if(col == null) return;
        for (Instance ware : col) {
            Util.set(ware, code, "currencyCode.code");
            Util.set(ware, abbr, "currencyCode.alpha3");
        }
    }
}
