/*
 * Computes a ware's customsRubCost as totalRubCost plus totalBCost minus totalVCost, writes it to
 * the instance and reports it. It then converts that amount with the declaration's USD exchange
 * rate into customsContractCost. The static control(Instance, JSONDefinition) does the work, so it
 * can run on an instance without a request; the Control entry point only merges the request
 * parameters into the session form first.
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
 * Расчет п. «Общая стоимость товара …» (графа 23 ДТ)
 *
 */
public class Compute23Control implements Control {

    private static String sumProperties[] = {
            "totalRubCost",
            "totalBCost",
            "totalVCost"
    };

    /**
     * Sign applied to the term at the same position in sumProperties, so both arrays must keep the
     * same length and order.
     */
    private static int indexes[] = {
            1,
            1,
            -1
    };

    public JSONDefinition control(Context ctx, ActionMapping actionMapping,
                                  HttpServletRequest req, HttpServletResponse res,
                                  Parameters params) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(params);
        Instance ware = form.getInstance();
        control(ware, def);
        return def;
    }

    /**
     * Контроль
     *
     * @param ware инстанс типа Ware
     * @param def  формируемый JSON в котором указывается ошибка, неправильное поле при форме, путь поля в инстансе
     */
    public static void control(Instance ware, JSONDefinition def) {
        BigDecimal res = BigDecimal.ZERO;
        for (int i = 0; i < sumProperties.length; i++) {
            Double number = (Double) Util.get(ware, sumProperties[i]);
            // Null and zero terms are skipped, so a ware with none of them set gets a
            // customsRubCost of 0.
            if (number == null || number.doubleValue() == 0) {
                continue;
            }
            res = res.add(BigDecimal.valueOf(number.doubleValue()).multiply(BigDecimal.valueOf(indexes[i])));
        }


        Util.set(ware, new Double(res.doubleValue()), "customsRubCost");
        Choice ch = new Choice();
        ch.add("customsRubCost", "", res, 0);
        def.addChoice(ch);

        Double currency = (Double) Util.get(ware, "declaration" + ".currencyExchangeUSD.currency");

        // With no rate, or a zero rate, the division is skipped and customsContractCost keeps its
        // previous value. Otherwise, for example, 1000 + 200 - 50 = 1150 at a rate of 2.5 gives
        // 460.
        if (currency != null && currency.doubleValue() != 0) {
            res = MathUtil.divide(res, new BigDecimal(currency.doubleValue()), 2);

            Util.set(ware, new Double(res.doubleValue()), "customsContractCost");
            ch = new Choice();
            ch.add("customsContractCost", "", res, 0);
            def.addChoice(ch);
            return;
        }
    }
}
