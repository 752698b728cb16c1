/*
 * Computes m2customsRubCost from m2g16 scaled by the ratio of m2g17b to m2g17a, then derives
 * m2customsContractCost by dividing by the declaration's exchange rate. The request handler only
 * loads the form and delegates to the static method.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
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

public class M23ComputeCustomsRubCostControl implements Control {
    
    @Override
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
            HttpServletResponse response, Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance ware = form.getInstance();

        control(ware, def);
        return def;
    }

    /**
     * Static, so callers that already hold a ware instance and a definition can reuse the
     * calculation without a request. It writes both the instance and the definition.
     */
    public static void control(Instance ware, JSONDefinition def) {
		BigDecimal res = BigDecimal.ZERO;
        
        // When m2g16 is missing, the result stays at zero.
        Double g16 = (Double) Util.get(ware, "m2g16");
        if (g16 != null)
            res = res.add(BigDecimal.valueOf(g16.doubleValue()));
        
        Double g17a = (Double) Util.get(ware, "m2g17a");
        Double g17b = (Double) Util.get(ware, "m2g17b");
        
        // The ratio is applied only when both amounts are non-zero; otherwise m2g16 is used as it
        // is. For example, m2g16 1000 with m2g17a 2 and m2g17b 3 gives 1500.
        if (g17a != null && g17a != 0 && g17b != null && g17b != 0) {
            res = res.multiply(MathUtil.divideAsIs(BigDecimal.valueOf(g17b.doubleValue()), BigDecimal.valueOf(g17a.doubleValue())));
        }
        
        Instance dec = (Instance) Util.get(ware, "declaration");
        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, and the scale is the declaration's default
        // currency scale.
        res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), 4);
        Util.set(ware, res.doubleValue(), "m2customsRubCost");
        Choice ch = new Choice();
        ch.add("m2customsRubCost", "", res, 0);
        def.addChoice(ch);

        Double currency = (Double) Util.get(ware, "declaration.currencyExchangeUSD.currency");

        // Without a usable rate the contract cost keeps its previous value, whereas
        // CustomsContractCostControl sets it to zero.
        if(currency != null && currency != 0) {
            res = MathUtil.divide(res, new BigDecimal(currency.doubleValue()), 2);
            Util.set(ware, new Double(res.doubleValue()), "m2customsContractCost");
            ch = new Choice();
            ch.add("m2customsContractCost", "", res, 0);
            def.addChoice(ch);
        }
    }
}
