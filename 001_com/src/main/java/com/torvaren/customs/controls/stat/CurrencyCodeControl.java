/*
 * Looks up the current exchange rate for a ware's currency code on the request's global date and
 * stores it in the ware. It then recomputes the ware's statistical costs through
 * ComputeStatisticCostControl.compute. The control does not call form.update, so it works on the
 * form exactly as it is already held in the session.
 */
package com.torvaren.customs.controls.stat;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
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
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class CurrencyCodeControl extends SynchronizeControl{
    @Override
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters parameters) throws Exception {
        Date globalDate = Util.getGlobalDate(request);
        Form form = (Form) ctx.getSessionObject("_form");
        return set(form, globalDate);
    }

    public static JSONDefinition set(Form form, Date globalDate) {
        Instance in = form.getInstance();

        Type type = in.getType();
        ComponentAttribute attr = (ComponentAttribute) type.getAttribute("currencyExchange");
        // The example instance is of the basis type behind the ware's currencyExchange attribute.
        // It filters by code, with onDate and offDate both set to the global date.
        Instance curr = attr.getBasisType().newInstance();
        Util.set(curr, globalDate, "onDate");
        Util.set(curr, globalDate, "offDate");
        Util.set(curr, Util.get(in, "currencyCode.code"), "code");

        PredictableType ct = (PredictableType) curr.getType();
        ct.setPageSize(10);
        Collection<Instance> col = ct.filterByExample("Current", curr).getInstances();
        Double curVal = null;
        // Zero or several matches leave curVal null, which is then stored and clears the ware's
        // rate. Code 643 overrides any result with 1.
        if (col.size() == 1) {
            Instance c = col.iterator().next();
            curVal = (Double) Util.get(c, "currency");
        }
        if (Util.isEquals(in, "currencyCode.code", "643")) {
            curVal = new Double(1d);
        }
        Util.set(in, curVal, "currencyExchange.currency");
        in.store();
        // This call must follow the rate update and in.store(), because compute reads
        // currencyExchange.currency from the same ware. A null rate makes compute return an empty
        // definition, and the rate choice is still added to it.
        JSONDefinition def = ComputeStatisticCostControl.compute(form);
        Choice ch = new Choice();
        ch.add("currencyExchange.currency", "", curVal, 0);
        def.addChoice(ch);
        return def;
    }
}
