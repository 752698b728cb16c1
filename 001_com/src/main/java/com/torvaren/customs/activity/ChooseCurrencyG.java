/*
 * Opens a fresh CurrencyTemp instance as the session form "_form", with currencyRatio defaulting
 * to 1 and scale to 2.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class ChooseCurrencyG implements Activity {

    @Override
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        // Leftover control errors are dropped so they are not shown against the new form.
        ctx.removeSessionObject("_control_errors_");
        Type type = ctx.getTypeFactory().getType("CurrencyTemp");
        Instance c = type.newInstance();
        Form f = new Form(c.getType(), c);
        ctx.putSessionObject("_form", f);
        Util.set(c, new Integer(1), "currencyRatio");
        Util.set(c, new Short((short) 2), "scale");
    }
}
