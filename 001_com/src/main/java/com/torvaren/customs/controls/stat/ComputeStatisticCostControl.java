/*
 * Derives a ware's statistical cost. The invoice cost times the ware's exchange rate gives the
 * rouble amount, and that amount divided by the declaration's USD rate gives the USD amount. The
 * control merges request parameters into the session form before calling compute. compute itself
 * only reads and writes the form's ware, and CurrencyCodeControl calls it directly after setting a
 * new rate.
 */
package com.torvaren.customs.controls.stat;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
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

public class ComputeStatisticCostControl implements Control {
    @Override
    public JSONDefinition control(final Context ctx, final ActionMapping mapping, final HttpServletRequest request, final HttpServletResponse response, final Parameters parameters) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(parameters);
        return compute(form);
    }

    public static JSONDefinition compute(Form form) {
        JSONDefinition def = new JSONDefinition();
        Instance ware = form.getInstance();
        Instance dec = (Instance) Util.get(ware, "declaration");
        Double invoice = (Double) Util.get(ware, "invoiceCost");
        // A missing or zero invoice cost, ware rate or USD rate returns an empty definition and
        // leaves the stored costs unchanged.
        if (null == invoice || 0 == invoice) {
            return def;
        } else {
            Double rate = (Double) Util.get(ware, "currencyExchange.currency");
            if (null == rate || rate == 0d) {
                return def;
            }
            Double curUSD = (Double) Util.get(dec, "currencyExchangeUSD.currency");
            if (null == curUSD || curUSD == 0d) {
                return def;
            } else {
                //Умножаем
                BigDecimal res = new BigDecimal(rate + "");
                // The invoice is rounded to 2 places before multiplying: rate 75.5 and invoice
                // 100.005 give 75.5 × 100.01 = 7550.755, which rounds to 7550.76.
                res = res.multiply(new BigDecimal(invoice + "").setScale(2, BigDecimal.ROUND_HALF_UP));
                res=res.setScale(2, BigDecimal.ROUND_HALF_UP);
                Choice ch = new Choice();
                ch.add("statisticCostRUB", "", res, 0);
                def.addChoice(ch);
                Util.set(ware, new Double(res.doubleValue()), "statisticCostRUB");
                // The USD value is derived from the already rounded rouble value, so both
                // roundings affect it.
                res = MathUtil.divideAsIs(res, new BigDecimal(curUSD.toString()));
                res = res.setScale(2, BigDecimal.ROUND_HALF_UP);
                Choice chUsa = new Choice();
                chUsa.add("statisticCostUSA", "", res, 0);
                def.addChoice(chUsa);
                Util.set(ware, new Double(res.doubleValue()), "statisticCostUSA");
                ware.store();
                return def;
            }
        }


    }
}
