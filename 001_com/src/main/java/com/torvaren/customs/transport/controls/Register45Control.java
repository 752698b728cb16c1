/*
 * Checks the exchange rate typed into the form, for the currency named by prefix, against the rate
 * classifier on the request's global date. With no classifier entry it stores the typed rate as a
 * new entry. With one entry it either fills the form field from that entry or warns about a
 * mismatch. With several entries it asks the user to pick one via the filter. Results go back only
 * as messages and Choices in the returned JSONDefinition, and this method sets no value on the
 * form instance.
 */
package com.torvaren.customs.transport.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.Currency;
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
import org.configurator.type.PredictableType;

/**
 * Контрол для получения курса валюты из классификатора к
 * ставке курса, введенной в форму
 *
 */
public class Register45Control implements Control, PaymentConstants {
    /**
     * Suffix of the attribute names read: "45" here, "46" from Register46Control.
     */
    protected String prefix = "45";

    public JSONDefinition control(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("data");
        form.update(param);
        Instance ch = form.getInstance();
        Date date = Util.getGlobalDate(request);
        Attribute attr = form.getType().getAttribute("currencyExchange" + prefix);
        PredictableType pt = (PredictableType) Util.getValueType(attr);
        Instance filter = pt.newInstance();
        pt.setPageSize(10);
        String sh = (String) Util.get(ch, "currency" + prefix + ".code");
        //Мы ничего не сказали по поводу валюты, значит не сможем сказать ничего и по поводу ее курса
        if (sh == null) {
            return def;
        }
        // The same example instance is stored as the new entry below, so its code and its onDate
        // and offDate, both the global date, become the entry's own values.
        Util.set(filter, "", "name");
        Util.set(filter, date, "onDate");
        Util.set(filter, date, "offDate");
        Util.set(filter, sh, "code");
        Collection<Instance> collection =
            pt.filterByExample("OnOff", filter).getInstances();
        if (collection.size() == 0) {
            //Нет ни одной записи в классификаторе, создадим новую запись
            Double currency = (Double) Util.get(ch,
                    "currencyExchange" + prefix + ".currency");
            // A missing or zero typed rate leaves nothing to store.
            if (currency == null || currency.doubleValue() == 0) {
                return def;
            }
            Util.set(filter, Boolean.FALSE, "isSystem");
            Util.set(filter, currency, "currency");
            Instance currencyCode = Currency.find(ctx, sh, date);
            if (currencyCode == null) {
                return def;
            }
            Util.set(filter, Util.get(currencyCode, "name"), "name");
            try {
                // Any store failure is reported as a rate already set for the period; the
                // exception itself is discarded.
                filter.store();
            } catch (Exception e) {
                def.addMessage("Значение курса валюты уже установлено на данный период.");
            }
        } else if (collection.size() == 1) {
            // Есть одна записы в классификаторе.
            // Проверим чтобы вводимое значение совпало
            Choice choice = new Choice();
            Instance instance = collection.iterator().next();
            Double c = (Double) Util.get(instance, "currency");
            Double cOld = (Double) Util.get(ch, "currencyExchange" + prefix + ".currency");
            // E.g. with classifier rate 1.5, a form rate of 1.6 gives the mismatch message, while
            // an empty form rate or 1.5 fills the field with 1.5.
            if (!(c.equals(cOld)) && cOld != null) {
                if (!c.equals(cOld)) {
                    def.addMessage("Введенный курс валюты не совпадает с сегодняшним.\n" +
                    "Для редактирования вызовите фильтр.");
                }
            } else {
                choice.add("currencyExchange" + prefix + ".currency", "", Format.c(c),0);
            }
            // Added even on the mismatch path, where nothing was put in it.
            def.addChoice(choice);
        } else {
            //Есть несколько записей в классификаторе на сегодняшний день
            def.addMessage("Невозможно выбрать курс валюты. Существует несколько курсов на сегодняшний день.\n" +
            "Вызовите фмльтр и выберите один из вариантов.");
        }
        return def;
    }

}
