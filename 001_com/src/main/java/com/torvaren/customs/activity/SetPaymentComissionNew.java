/*
 * Prepares a new payment-commission form in two steps. SetSettings first applies the default
 * settings. SetCurrentDate then fills the "docDate" field, with false as its last argument. Both
 * run on the same context, request and parameters.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.condition.activity.SetCurrentDate;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class SetPaymentComissionNew implements Activity {

    @Override
    public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
       
        // Задаем настройки по умолчанию
        new SetSettings().process(ctx, mapping, request, response, param);

        new SetCurrentDate().process(ctx, mapping, request, response, param, "docDate", false);
        
    }

}
