/*
 * Recomputes each ware's customs cost from its correction fields and totals those costs into the
 * declaration's "customCost". A ware with every correction field filled has its cost scaled by the
 * ratio of its own quantity, picked by findSameUnit, to the assessed quantity, and gets a USD
 * statistical cost as well. Wares missing any input keep their current customCost, which still
 * counts toward the total.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 *     <!-- Пересчет - только при непустых полях и определенной ед. измер. -->
 */
public class RecomputeCorrected implements Activity {
    @Override
    public final void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
        HttpServletResponse response, Parameters param) {
        Form parentForm = (Form) ctx.getParent().getSessionObject("_form");
        
        CollectionForm cfWares = parentForm.getCollection("wares");
        if (cfWares != null) {
            cfWares.init();
            Instance dec = parentForm.getInstance();
            // Running total of the ware costs, written to the declaration after the loop.
            BigDecimal g12 = BigDecimal.ZERO;
            while (cfWares.hasNext()) {
                Instance in = cfWares.next();
                
                Double corAssessedCost = (Double) Util.get(in, "corAssessedCost.cost");
                String corCurrencyCode = (String) Util.get(in, "corCurrency.code");
                Double corCurrencyExchange = (Double) Util.get(in, "corCurrencyExchange.currency");
                Double corAssessedQuantity = (Double) Util.get(in, "corAssessedQuantity");
                String corUnitCode = (String) Util.get(in, "corUnit.code");
                
                // Any null or zero cost, rate or quantity, or an empty currency or unit code,
                // means no recalculation: the existing non-zero customCost is added to the total
                // unchanged.
                if (MathUtil.isNullOrZero(corAssessedCost) || StringUtil.isNullOrEmpty(corCurrencyCode)
                    || MathUtil.isNullOrZero(corCurrencyExchange) || MathUtil.isNullOrZero(corAssessedQuantity)
                    || StringUtil.isNullOrEmpty(corUnitCode)) {
                    Double customCost = (Double) Util.get(in, "customCost");
                    if (!MathUtil.isNullOrZero(customCost)) {
                        g12 = g12.add(BigDecimal.valueOf(customCost));
                    }
                    continue;
                }

                // The ware quantity is read from the field whose unit matches the correction unit.
                String fieldName = findSameUnit(in);

                Double quantity = (Double) Util.get(in, fieldName);
                // Without a matching quantity the ware falls back to its existing cost, as above.
                if (MathUtil.isNullOrZero(quantity)) {
                    Double customCost = (Double) Util.get(in, "customCost");
                    if (!MathUtil.isNullOrZero(customCost)) {
                        g12 = g12.add(BigDecimal.valueOf(customCost));
                    }
                    continue;
                }
                
                BigDecimal res1 = BigDecimal.valueOf(corAssessedCost).multiply(BigDecimal.valueOf(corCurrencyExchange));

                // Example: cost 10, rate 2, quantity 30, assessed quantity 5 give 10*2 = 20, 20*30
                // = 600, 600/5 = 120, rounded half up to the declaration's default currency scale.
                BigDecimal g45 = res1.multiply(BigDecimal.valueOf(quantity)).divide(
                    BigDecimal.valueOf(corAssessedQuantity), MathUtil.MATH_CONTEXT).setScale(
                    CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);
                
                Util.set(in, g45.doubleValue(), "customCost");
                
                // The statistical cost is set only when the declaration has a USD rate: 120 at a
                // rate of 60 gives 2.00, always to two decimals.
                Double currencyExchangeUSD = (Double) Util.get(dec, "currencyExchangeUSD.currency");
                if (!MathUtil.isNullOrZero(currencyExchangeUSD)) {
                    BigDecimal g46 = g45
                        .divide(BigDecimal.valueOf(currencyExchangeUSD), MathUtil.MATH_CONTEXT)
                        .setScale(2, BigDecimal.ROUND_HALF_UP);
                    
                    Util.set(in, g46.doubleValue(), "statisticCost");
                }
                
                g12 = g12.add(g45);
            }
            
            // A zero total leaves the declaration's customCost untouched, so a declaration with no
            // costs is not overwritten with zero.
            if (g12.compareTo(BigDecimal.ZERO) != 0) {
                g12 = g12.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);
                Util.set(dec, g12.doubleValue(), "customCost");
            }
        }
    }
    
    /**
     * The checks run in a fixed order and the first match wins: the due unit, then the additional
     * unit, then code "166" for net weight, then the main unit, then the excise unit. Callers
     * reach this only with a non-empty correction unit code.
     */
    private String findSameUnit(Instance ware) {
        if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unitDue.code"))) {
            return "dueQuantity";
        } else if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unitAdd.code"))) {
            return "unitAmount";
        } else if ("166".equals(Util.get(ware, "corUnit.code"))) { //кг
            return "netWeight";
        } else if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unit.code"))) {
            return "quantity";
        } else if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unitExcise.code"))) {
            return "exciseQuantity";
        } 
        // An empty field name is returned when no unit matches.
        return "";
    }

}
