/*
 * Sets defaults on the payment instance of the session form. The mode code depends on the
 * declaration's dispatch country, and the feature code, payment currency code and payment group 7
 * are fixed.
 */
package com.torvaren.customs.activity.utilization;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Заполнение платежа значениями по умолчанию
 */
public class SetDefaultPayment implements Activity {
    public SetDefaultPayment() {
    }

    public void process(Context ctx, ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance in = form.getInstance();
        // A dispatch country code of 643 or 398 selects mode 9130, and any other value selects
        // 9120.
        if (Util.isEquals(in,"ware.declaration.DispatchCountry.code","643") || Util.isEquals(in,"ware.declaration.DispatchCountry.code","398"))
        {    
           Util.set(in, "9130", "mode.code");        
        } else {
           Util.set(in, "9120", "mode.code");        
        }
        Util.set(in, "ИУ", "featureCode.code");        
        Util.set(in, "974", "PaymentCurrencyCode.code");
        // A Short is used here, so groupPayment is set with a Short value rather than an Integer.
        Short group = 7;
        Util.set(in, group, "groupPayment");

    }
}
