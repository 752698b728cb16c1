/*
 * Writes the default currency's alpha-3 code for the request's global date onto the session form's
 * declaration. The target attribute depends on the declaration type.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SetDefaultCurrency implements Activity {

    /**
     * Declared final, so subclasses cannot change how the instance and date are picked up.
     */
    public final void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                              HttpServletResponse response, Parameters param) {
        Date globalDate = Util.getGlobalDate(request);
        Form form = (Form)ctx.getSessionObject("_form");
        Instance dec = form.getInstance();
        set(dec, globalDate);
    }

    public static void set(Instance dec, Date date) {
        // DTDeclaration and KDTDeclaration use "CustCostCurrencyCode.alpha3"; Dcc1Declaration and
        // Dts2Declaration use "CurrencyCode.alpha3"; any other type is left unchanged. Nothing
        // here stores the instance.
        if (Util.instanceOf(dec, "DTDeclaration") || Util.instanceOf(dec, "KDTDeclaration")) {
            Util.set(dec, CurrencyUtil.getDefaultCurrencyAlpha3Code(date), "CustCostCurrencyCode.alpha3");
        } else if (Util.instanceOf(dec, "Dcc1Declaration")||Util.instanceOf(dec, "Dts2Declaration")) {
            Util.set(dec, CurrencyUtil.getDefaultCurrencyAlpha3Code(date), "CurrencyCode.alpha3");
        }
    }
}
