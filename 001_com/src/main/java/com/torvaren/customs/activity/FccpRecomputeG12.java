/*
 * Recomputes a declaration's customCost as its dtCustomCost plus, summed over every ware,
 * customCost minus correctCustomCost. process takes the form's instance and calls the static
 * compute, which can also be called directly with a declaration.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class FccpRecomputeG12 implements Activity {

    public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        compute(form.getInstance());
    }

    public static void compute(Instance dec) {
        Collection<Instance> wares = (Collection<Instance>) Util.get(dec, "wares");
        BigDecimal res = new BigDecimal("0");
        for (Instance ware:wares) {
            // Missing values count as zero, so a ware with only customCost 100.0 adds 100.
            Double customCost = Util.get(ware, "customCost") == null ? 0:(Double) Util.get(ware, "customCost");
            Double correctCustomCost = Util.get(ware, "correctCustomCost") == null ? 0:(Double) Util.get(ware, "correctCustomCost");
            Double difference = customCost - correctCustomCost;
            // Each double goes through its string form into BigDecimal, so the sum keeps the
            // decimal digits as printed rather than binary fractions.
            res = res.add(new BigDecimal(difference+""));
        }
        Double dtCustomCost = Util.get(dec, "dtCustomCost") == null ? 0:(Double) Util.get(dec, "dtCustomCost");
        // The total is rounded half-up to the declaration's default currency scale; with scale 2,
        // for example, 10.005 becomes 10.01 before it is stored back as a double.
        res = res.add(new BigDecimal(dtCustomCost+""))
        .setScale(CurrencyUtil.getDefaultCurrencyScale(dec), RoundingMode.HALF_UP);
        Util.set(dec, res.doubleValue(), "customCost");
    }
}
