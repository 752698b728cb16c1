/*
 * Copies netWeight into netWeightNoPack on the session form instance and stores the instance. When
 * the linked declaration is a DTDeclaration, it also derives quantity and exciseQuantity from that
 * weight. Each unit attribute, unit.code and unitExcise.code, is checked on its own against two
 * codes: 168 scales the weight by 0.001, and 166 keeps it as is. Both use the same rounding rule.
 * Every value written is also returned as a Choice, so the client can show it.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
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
 * Устанавливает значение для атрибута netWeightNoPack и пересчитывает 
 * количество товара
 * 
 *
 */
public class NetWeightControl implements Control
{
    @Override
    public JSONDefinition control(Context ctx, ActionMapping mapping, 
            HttpServletRequest request, HttpServletResponse response, 
            Parameters param)
    throws Exception
    {
        JSONDefinition def = new JSONDefinition();

        Form form = (Form)ctx.getSessionObject("_form");
        form.update(param);
        // gr may be null. It is still copied and stored, but every quantity block below needs a
        // non-null value.
        Double gr = (Double)Util.get(form.getInstance(), "netWeight");
        Util.set(form.getInstance(), gr, "netWeightNoPack");
        form.getInstance().store();
            
        Choice ch = new Choice();
        ch.add("netWeightNoPack", "", gr, 0);
        def.addChoice(ch);
        
        // Without a declaration, or with one of another type, only netWeightNoPack is updated.
        Instance dec = (Instance) Util.get(form.getInstance(), "declaration");
        
        if (dec != null && Util.instanceOf(dec, "DTDeclaration")
                && gr != null && Util.isEquals(form.getInstance(), "unit.code", "168")) {
            // Building from the Double's string keeps its printed digits instead of the binary
            // expansion that new BigDecimal(double) gives. For example, 1234.567 × 0.001 =
            // 1.234567, which is not below 0.1, so it becomes 1.23; 85 gives 0.085, below 0.1, so
            // it is kept to four places as 0.0850.
            BigDecimal grTons = new BigDecimal(gr + "").multiply(new BigDecimal(
                    "0.001"));
            if (grTons.doubleValue() < 0.1) {
                grTons = grTons.setScale(4, BigDecimal.ROUND_HALF_UP);
            } else {
                grTons = grTons.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            Util.set(form.getInstance(), grTons.doubleValue(), "quantity");
            // The form instance is stored again after each quantity update.
            form.getInstance().store();

            Choice ch1 = new Choice();
            ch1.add("quantity", "", grTons.doubleValue(), 0);
            def.addChoice(ch1);
        }
        
        // Checked independently of the unit block, so when unit and unitExcise share a code,
        // quantity and exciseQuantity get the same value.
        if (dec != null && Util.instanceOf(dec, "DTDeclaration")
                && gr != null && Util.isEquals(form.getInstance(), "unitExcise.code", "168")) {
            BigDecimal grTons = new BigDecimal(gr + "").multiply(new BigDecimal(
                    "0.001"));
            if (grTons.doubleValue() < 0.1) {
                grTons = grTons.setScale(4, BigDecimal.ROUND_HALF_UP);
            } else {
                grTons = grTons.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            Util.set(form.getInstance(), grTons.doubleValue(), "exciseQuantity");
            form.getInstance().store();

            Choice ch1 = new Choice();
            ch1.add("exciseQuantity", "", grTons.doubleValue(), 0);
            def.addChoice(ch1);
        }

        if (dec != null && Util.instanceOf(dec, "DTDeclaration")
                && gr != null && Util.isEquals(form.getInstance(), "unit.code", "166")) {
            // Code 166 takes netWeight unscaled, rounded by the same rule; for example, 0.04567
            // becomes 0.0457.
            BigDecimal grKg = new BigDecimal(gr + "");
            if (grKg.doubleValue() < 0.1) {
                grKg = grKg.setScale(4, BigDecimal.ROUND_HALF_UP);
            } else {
                grKg = grKg.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            Util.set(form.getInstance(), grKg.doubleValue(), "quantity");
            form.getInstance().store();

            Choice ch1 = new Choice();
            ch1.add("quantity", "", grKg.doubleValue(), 0);
            def.addChoice(ch1);
        }
        
        if (dec != null && Util.instanceOf(dec, "DTDeclaration")
                && gr != null && Util.isEquals(form.getInstance(), "unitExcise.code", "166")) {
            BigDecimal grKg = new BigDecimal(gr + "");
            if (grKg.doubleValue() < 0.1) {
                grKg = grKg.setScale(4, BigDecimal.ROUND_HALF_UP);
            } else {
                grKg = grKg.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            Util.set(form.getInstance(), grKg.doubleValue(), "exciseQuantity");
            form.getInstance().store();

            Choice ch1 = new Choice();
            ch1.add("exciseQuantity", "", grKg.doubleValue(), 0);
            def.addChoice(ch1);
        }
        
        return def;
    }
}
