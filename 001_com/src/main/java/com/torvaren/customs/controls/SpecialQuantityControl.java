/*
 * Applies the request to the form. For unit code 168 it sets both net weight fields to the
 * quantity times 1000 and returns them as a form choice; otherwise it returns an empty definition.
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

public class SpecialQuantityControl implements Control {
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance ware = form.getInstance();

        // При указании единицы измерения 168 количество переводится в кг (x1000)
        // и заполняются поля "Вес нетто в кг" и "Вес нетто без упаковки в кг".
        if (Util.isEquals(ware, "unit.code", "168")) {
            if (!Util.isEmptyOrNull(ware, "quantity")) {
                Double quantity = (Double) Util.get(ware, "quantity");
                // The Double enters BigDecimal through its string form, so the multiply works on
                // the printed digits, and the result is rounded half-up to 6 decimals. For
                // example, 0.0125 becomes 12.500000.
                BigDecimal gr = new BigDecimal(quantity + "").multiply(new BigDecimal("1000"));
                gr = gr.setScale(6, BigDecimal.ROUND_HALF_UP);

                // The instance receives double values, while the choice sends the BigDecimal
                // itself.
                Util.set(ware, gr.doubleValue(), "netWeight");
                Util.set(ware, gr.doubleValue(), "netWeightNoPack");
                Choice ch = new Choice();
                ch.add("netWeight", "", gr, 0);
                ch.add("netWeightNoPack", "", gr, 0);
                def.addChoice(ch);
            }
        }
        return def;
    }
}
