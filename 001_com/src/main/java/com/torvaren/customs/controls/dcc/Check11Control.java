/*
 * Checks one goods entry of the session form. It applies the request parameters to the form, then
 * recomputes the price in the default currency as currency rate times invoice cost, divided by the
 * declaration's currency ratio. It adds a message to the returned definition when the stored
 * contract cost is missing or differs from that figure. If invoice cost or rate is absent, it
 * returns an empty definition.
 */
package com.torvaren.customs.controls.dcc;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Check11Control implements Control {

    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        // Applied before reading the instance, so the check sees the values just submitted.
        form.update(param);
        Instance ware = form.getInstance();

        Double invoice = (Double) Util.get(ware, "invoiceCost");
        if (invoice == null) {
            return def;
        }
        
        Double curr = (Double) Util.get(ware, "currencyRate.currency");
        if (curr == null) {
            return def;
        }

        Double total = (Double) Util.get(ware, "contractCost");
        Instance dec = (Instance) Util.get(ware, "declaration");
        Short ratio = (Short) Util.get(dec, "currencyRatio");
        // A null or zero ratio counts as 1, which avoids dividing by zero. For example, rate 2.5,
        // invoice 100 and ratio 10 give 25, rounded to the declaration's default currency scale.
        BigDecimal cost = MathUtil.divide(BigDecimal.valueOf(curr).multiply(BigDecimal.valueOf(invoice)),
                BigDecimal.valueOf(ratio == null || ratio == 0 ? 1 : ratio), CurrencyUtil.getDefaultCurrencyScale(dec));
        // compareTo ignores scale, so 25.0 and 25.00 match, where equals would not.
        if (total == null || BigDecimal.valueOf(total).compareTo(cost) != 0) {
            def.addMessage("Цена сделки в рублях не равна курс * контрактная цена (Цена сделки в рублях = " + cost.doubleValue() + ").");
        }
        
        return def;
    }

}
