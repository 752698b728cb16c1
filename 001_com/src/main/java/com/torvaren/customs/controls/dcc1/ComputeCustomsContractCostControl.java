/*
 * Converts a ware's customsRubCost into customsContractCost by dividing it by the declaration's
 * USD exchange rate, setting the result on the instance and returning it as a choice. The static
 * control(Instance, JSONDefinition) holds the logic; the request entry point only refreshes the
 * session form from the parameters before calling it.
 */
package com.torvaren.customs.controls.dcc1;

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

/**
 * Расчет п. «Таможенная стоимость товара ...» (графа 12 ДТ)
 *
 */
public class ComputeCustomsContractCostControl implements Control{
    public JSONDefinition control(Context ctx, ActionMapping actionMapping, HttpServletRequest req, HttpServletResponse res, Parameters params) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(params);
        Instance ware = form.getInstance();
        control(ware, def);
        return def;
    }

    public static void control(Instance ware, JSONDefinition def){
        Choice ch = new Choice();

        Double customsRubCost = (Double) Util.get(ware, "customsRubCost");
        // A missing ruble cost counts as zero.
        if (customsRubCost == null) {
            customsRubCost = new Double(0);
        }

        Double currency = (Double) Util.get(ware, "declaration" + ".currencyExchangeUSD.currency");
        // With no usable rate, both the rate and customsContractCost are set to 0 and reported, so
        // the form shows zeros in place of the previous values.
        if (currency == null || currency.doubleValue() == 0) {
            Util.set(ware, new Double(0), "declaration" + ".currencyExchangeUSD.currency");
            Util.set(ware, new Double(0), "customsContractCost");
            ch.add("declaration" + ".currencyExchangeUSD.currency", "", 0, 0);
            ch.add("customsContractCost", "", 0, 0);
            def.addChoice(ch);
            return;
        } else {
            // Example: 4600 at a rate of 92 gives 50. The 2 passed to MathUtil.divide matches the
            // call Compute23Control makes for this field.
            BigDecimal res = MathUtil.divide(BigDecimal.valueOf(customsRubCost.doubleValue()), BigDecimal.valueOf(currency.doubleValue()), 2);
            ch.add("customsContractCost", "", res, 0);
            def.addChoice(ch);

            Util.set(ware, res.doubleValue(), "customsContractCost");
            return;
        }
    }
    

}
