/*
 * Finds the currency exchange rate for the declaration form being edited and puts it on the form.
 * It picks a rate date, then looks up stored rate records for the form's currency code on that
 * date. What happens next depends on how many records match. With none, it creates and stores a
 * non-system rate from the value typed on the form. With one, it sends the stored rate back as
 * form choices. With several, it only adds a message. Subclasses can point it at other form fields
 * by overriding the three name getters.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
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

public class Register23Control implements Control, PaymentConstants {
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance dec = form.getInstance();
        Instance currencyCode;

        // The request's global date is the default. The listed declaration kinds replace it with
        // their own applyRateDate or DTdeclarationDate, but only when that field is set.
        Date date = Util.getGlobalDate(request);

        if ((Util.instanceOf(dec, "DTUtilization") || Util.instanceOf(dec, "DTUS") || Util.isVdt(dec))
                && Util.get(dec, "applyRateDate") != null) {
            date = (Date) Util.get(dec, "applyRateDate");
        } else if (Util.instanceOf(dec, "KDTDeclaration") && Util.get(dec, "DTdeclarationDate") != null) {
            date = (Date) Util.get(dec, "DTdeclarationDate");
        }

        // The form attribute named by getCurrComponentName must have a PredictableType value type.
        // That type builds the search example and also runs the filter.
        Attribute attr = form.getType().getAttribute(getCurrComponentName());
        PredictableType pt = (PredictableType) Util.getValueType(attr);

        Instance filter = pt.newInstance();
        pt.setPageSize(10);

        // With no currency code on the form nothing is looked up, and an empty definition is
        // returned.
        String sh = (String) Util.get(dec, getCurrCodeName());
        if (sh == null) {
            return def;
        }

        // The example sent to the "Current" filter has a blank name, the code, and the same date
        // as both onDate and offDate.
        Util.set(filter, "", "name");
        Util.set(filter, date, "onDate");
        Util.set(filter, date, "offDate");
        Util.set(filter, sh, "code");

        Collection<Instance> collection = pt.filterByExample("Current", filter).getInstances();

        // With no stored rate, a record is created only if the form holds a non-zero rate and
        // Currency.find resolves the code on that date. The filter instance itself, already
        // carrying code and dates, becomes the new record.
        if (collection.size() == 0) {
            Double currency = (Double) Util.get(dec, getCurrName());
            if (currency == null || currency == 0) {
                return def;
            }
            // Создаем запись курса валюты
            Util.set(filter, Boolean.FALSE, "isSystem");
            Util.set(filter, currency, "currency");

            currencyCode = Currency.find(ctx, sh, date);
            if (currencyCode == null) {
                return def;
            }
            Util.set(filter, Util.get(currencyCode, "name"), "name");

            // If storing fails, the exception is not rethrown; the user only gets a message, and
            // no USD or EUR choice is added.
            try {
                filter.store();

                // с созданием записи курсы доллара или евро проставляем в форму
                if (Util.isEmptyOrNull(dec, "applyRateDate")) {
                    if ("840".equals(sh)) {
                        Choice ch = new Choice();
                        ch.add("currencyExchangeUSD.currency", "", Util.get(filter, "currency"), 0);
                        def.addChoice(ch);
                    } else if ("978".equals(sh)) {
                        Choice ch = new Choice();
                        ch.add("currencyExchangeEUR.currency", "", Util.get(filter, "currency"), 0);
                        def.addChoice(ch);
                    }
                }
            } catch (Exception e) {
                def.addMessage("\u0417\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u043a\u0443\u0440\u0441\u0430 \u0432\u0430\u043b\u044e\u0442\u044b \u0443\u0436\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e \u043d\u0430 \u0434\u0430\u043d\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434.");
            }

        } else if (collection.size() == 1) {
            Choice choice = new Choice();
            // Достаем текущий курс
            Instance instance = collection.iterator().next();
            Double currencyCur = (Double) Util.get(instance, "currency");
            // Берем поле из формы
            Double currency = (Double) Util.get(dec, getCurrName());
            // A form value that is empty or equal to the stored rate is set to the stored rate,
            // formatted through Format.c. A different non-null value is left untouched and only a
            // message is added. equals is called on the stored rate, not on the form value.
            if (currencyCur.equals(currency) || currency == null) {
                // Если null выставляем текущий курс
                choice.add(getCurrName(), "", Format.c(currencyCur), 0);
                def.addChoice(choice);

                // курсы доллара или евро проставляем в форму
                if ("840".equals(sh)) {
                    Choice ch = new Choice();
                    ch.add("currencyExchangeUSD.currency", "", currencyCur, 0);
                    def.addChoice(ch);
                } else if ("978".equals(sh)) {
                    Choice ch = new Choice();
                    ch.add("currencyExchangeEUR.currency", "", currencyCur, 0);
                    def.addChoice(ch);
                }

            } else if (!currencyCur.equals(currency)) {
                def.addMessage("\u0412\u0432\u0435\u0434\u0435\u043d\u043d\u044b\u0439 \u043a\u0443\u0440\u0441 \u0432\u0430\u043b\u044e\u0442\u044b \u043d\u0435 \u0441\u043e\u0432\u043f\u0430\u0434\u0430\u0435\u0442 \u0441 \u0441\u0435\u0433\u043e\u0434\u043d\u044f\u0448\u043d\u0438\u043c.\n\u0414\u043b\u044f \u0440\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f \u0432\u044b\u0437\u043e\u0432\u0438\u0442\u0435 \u0444\u0438\u043b\u044c\u0442\u0440.");
            }
        } else {
            // More than one matching record selects nothing; only a message is returned.
            def.addMessage("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u043a\u0443\u0440\u0441 \u0432\u0430\u043b\u044e\u0442\u044b. \u0421\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u043a\u0443\u0440\u0441\u043e\u0432 \u043d\u0430 \u0441\u0435\u0433\u043e\u0434\u043d\u044f\u0448\u043d\u0438\u0439 \u0434\u0435\u043d\u044c.\n\u0412\u044b\u0437\u043e\u0432\u0438\u0442\u0435 \u0444\u043c\u043b\u044c\u0442\u0440 \u0438 \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043e\u0434\u0438\u043d \u0438\u0437 \u0432\u0430\u0440\u0438\u0430\u043d\u0442\u043e\u0432.");
        }
        return def;
    }

    /**
     * The three getters name the form fields this control reads and fills: the exchange component,
     * the currency code path and the rate path.
     */
    protected String getCurrComponentName() {
        return "currencyExchange";
    }

    protected String getCurrCodeName() {
        return "currency.code";
    }

    protected String getCurrName() {
        return "currencyExchange.currency";
    }

}
