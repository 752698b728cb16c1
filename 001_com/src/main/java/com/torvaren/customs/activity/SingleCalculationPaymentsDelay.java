/*
 * Appends the extra calculation detail produced by the inherited calculate step to the declaration
 * and fills its 481-mode fields. The form's session instance is the calculation. Its declaration
 * receives the literal mode code and a payment date derived from declarationDate.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SingleCalculationPaymentsDelay extends CalculationPaymentsDelay {
    @Override
    public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance calc = form.getInstance();
        // calculate may return null. In that case no detail is added, but the declaration's mode
        // code and payment date below are still set.
        Instance calc70 = calculate(calc);
        Instance dec = (Instance) Util.get(calc, "declaration");
        Collection<Instance> col = (Collection<Instance>) Util.get(calc, "declaration.calculationDetalis");
        if (calc70 != null) {
            col.add(calc70);
            // Uses the size after the add, so with three existing details the new one gets
            // sortIndex 4, narrowed to short.
            Util.set(calc70, (short) col.size(), "sortIndex");
            calc70.store();
        }
        Util.set(dec, "250", "mode481.code");
        // declarationDate must be set; a null value stops the call with a NullPointerException on
        // getTime.
        Date globalDate = (Date) Util.get(dec, "declarationDate");
        // payment date is the declaration date plus 45 days
        Date date = new Date(globalDate.getTime() + 3888000000L);
        Util.set(dec, date, "paymentDate481");
    }
}
