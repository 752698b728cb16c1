/*
 * Fills in a form's exchange rate for the currency picked in the attributes named by prefix, but
 * only when the request's global date gives an unambiguous match. control refreshes the session
 * form from the request and checks that the chosen currency matches exactly one classifier entry
 * on that date. It then looks up the rate by currency code and, on a single hit, writes the rate
 * into the form instance, the returned Choice and the request parameters. Any missing attribute or
 * ambiguous lookup returns an empty JSONDefinition.
 */
package com.torvaren.customs.transport.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class Currency45Control implements Control, PaymentConstants {
    /**
     * Suffix appended to every attribute name used, e.g. "currency45" and
     * "currencyExchange45.currency".
     */
    protected String prefix = "45";

    public JSONDefinition control(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        Date globalDate = Util.getGlobalDate(request);
        JSONDefinition json = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("data");
        // Submitted parameters are applied first so the currency read below is the one just
        // chosen.
        form.update(param);
        Instance ch = form.getInstance();
        Type type = ch.getType();
        Attribute attr = type.getAttribute("currency" + prefix);
        if (!type.isAvailable(attr)) {
            return json;
        }
        Attribute exchangeAttr = type.getAttribute("currencyExchange" + prefix);
        if (!type.isAvailable(exchangeAttr)) {
            return json;
        }
        // Example carries a copy of the form's currency restricted to the global date; zero or
        // several classifier matches stop here.
        PredictableType pt = (PredictableType) ((ComponentAttribute) attr).getBasisType();
        Instance in = pt.newInstance();
        Util.copy((Instance) Util.get(ch, "currency" + prefix), in);
        Util.set(in, globalDate, "onDate");
        Util.set(in, globalDate, "offDate");
        Collection<Instance> col = pt.filterByExample("OnOff", in)
                .getInstances();
        if (col.size() == 0 || col.size() > 1) {
            return json;
        }
        // The code comes from the example copied from the form, not from the matched record.
        String code = (String) Util.get(in, "code");
        pt = (PredictableType) ((ComponentAttribute) exchangeAttr)
                .getBasisType();
        in = pt.newInstance();
        Util.set(in, code, "code");
        Util.set(in, globalDate, "onDate");
        Util.set(in, globalDate, "offDate");
        col = pt.filterByExample("Current", in).getInstances();
        if (col.size() == 1) {
            in = col.iterator().next();
            Choice cho = new Choice();
            cho.add("currencyExchange" + prefix + "." + "currency", "",
                    Format.c(Util.get(in, "currency")),0);
            json.addChoice(cho);
            Util.set(ch, Util.get(in, "currency"), "currencyExchange" + prefix + "." + "currency");
            // With form prefix "dec" the key becomes "dec.currencyExchange45.currency"; a null or
            // empty prefix gives no leading dot.
            String pref = (form.getPrefix() == null || form.getPrefix().length() == 0) ? "" : (form.getPrefix() + ".");
            param.put(pref + "currencyExchange" + prefix + "." + "currency", Format.c(Util.get(in, "currency")));
        }
        return json;
    }

}
