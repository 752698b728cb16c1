/*
 * Prepares a calculation sub-form from its parent declaration, then runs the SetUNP activity. The
 * calculation comes from this context's "_form" session object and the declaration from the parent
 * context's "_form". The declaration's default currency code is copied to "currency.code" on the
 * calculation. SetUNP then runs with the same arguments, after the currency is already in place.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.activity.SetUNP;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SetDTCalculationDetailsNew implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
                        Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance calc = form.getInstance();
        // Requires a parent context that holds its own "_form"; this activity is meant to run
        // inside a child form.
        Form parentForm = (Form) ctx.getParent().getSessionObject("_form");
        Instance decl = parentForm.getInstance();
        String currencyCode = CurrencyUtil.getDefaultCurrencyCode(decl);
        Util.set(calc, currencyCode, "currency.code");
        new SetUNP().process(ctx, mapping, request, response, param);       
    }
}
