/*
 * Re-applies exchange rates after the declaration date changes. Request parameters are merged into
 * the session form, and the rate for code 840 on the declaration date is written to the
 * declaration as its USD rate. Each ware in the "wares" collection then gets the rate for its own
 * currency code on that date. findExt performs every lookup, and the control returns the new USD
 * rate as a choice plus a notice message.
 */
package com.torvaren.customs.controls.stat;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class ChangeDateControl implements Control {
    @Override
    public JSONDefinition control(final Context ctx, final ActionMapping mapping, final HttpServletRequest request, final HttpServletResponse response, final Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance dec = form.getInstance();
        // Every lookup below uses this one date, so all rates refer to the declaration date and
        // not to the request's global date.
        Date date = (Date) Util.get(dec, "declarationDate");
        Double curUSD = (Double) Util.get(findExt(ctx, "840", date), "currency");
        Choice ch = new Choice();
        ch.add("currencyExchangeUSD.currency", "", curUSD, 0);
        def.addChoice(ch);
        Util.set(dec, curUSD, "currencyExchangeUSD.currency");
        dec.store();

        CollectionForm cf = form.getCollection("wares");
        // The loop uses the collection's init/hasNext/next order and reads each ware through
        // getInstance() only after next() has moved to it.
        cf.init();
        while (cf.hasNext()) {
            cf.next();
            String code = (String) Util.get(cf.getInstance(), "currencyCode.code");
            Double rate = (Double) Util.get(findExt(ctx, code, date), "currency");
            // The lookup still runs for code 643, but its result is discarded and the rate is
            // fixed at 1.
            if (null != code && code.equals("643")) {
                rate = new Double(1d);
            }
            Util.set(cf.getInstance(), rate, "currencyExchange.currency");
        }
        def.addMessage("Были изменены курсы валют.");
        return def;
    }

    /**
     * Ищет курс валюты по коду на определенную дату.
     * @return найденный курс или null, если найден не ровно один
     */
    private static Instance findExt(final Context ctx, final String alpha3, final Date date) throws Exception {
        Type curr = ctx.getTypeFactory().getType("CurrencyExchangeRUBClassifier");
        Instance ins = curr.newInstance();
        Util.set(ins, alpha3, "code");
        Util.set(ins, date, "onDate");
        Util.set(ins, date, "offDate");
        Collection<Instance> col = ((PredictableType) curr).filterByExample("OnOff", ins).getInstances();
        if (col.size() == 1) {
            return col.iterator().next();
        }
        return null;
    }
}
