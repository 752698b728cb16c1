package com.torvaren.customs.controls.stat;

import com.torvaren.customs.controls.Currency;
import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

/**
 * Checks the rate entered for the selected ware's currency against the rate classifier for the
 * global date. It may fill the rate in, store a new rate, or explain why it cannot.
 */
public class CheckCurrencyControl extends SynchronizeControl {
    private Logger log = Logger.getLogger(this.getClass());
    /**
     * Instance state. It is only assigned when a ware with the requested index is found, so
     * otherwise the value from an earlier call is kept.
     */
    private String code = null;

    public CheckCurrencyControl() {
    }

    @Override
    public JSONDefinition control(final Context ctx, final ActionMapping mapping, final HttpServletRequest request, final HttpServletResponse response, final Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Date globalDate = Util.getGlobalDate(request);
        current = ctx;
        Enumeration<String> en = param.getParametersNames();
        while (en.hasMoreElements()) {
            String el = (String) en.nextElement();
            log.debug(el + "=" + param.getParameterValue(el));
        }
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance in = form.getInstance();
        Instance decl = (Instance) Util.get(in, "declaration");
        Collection<Instance> wares = (Collection<Instance>) Util.get(decl,"wares");
        Short ind = (Short) Util.get(in, "wareIndex");
        if (null != ind && null != wares && 0 != wares.size()) {
            for (Instance currWare : wares) {
                // The first ware whose wareIndex matches wins.
                if (ind.equals(Util.get(currWare, "wareIndex"))) {
                    code = (String) Util.get(currWare, "currencyCode.code");
                    break;
                }
            }
        }

        // Only adds a message. Processing goes on with the empty or null code.
        if ("".equals(getCode()) || null == getCode()) {
            def.addMessage("Нужно сначала выбрать код валюты стоимости товара");
        }

        Type type = in.getType();
        String name = param.getParameterValue("typeName");
        ComponentAttribute attr = (ComponentAttribute) (type.getAttribute(name));
        Instance curr = (Instance) Util.get(in, name);
        // The filter example is a fresh instance of the attribute's basis type, filled from the
        // form's current value.
        curr = Util.copy(curr, attr.getBasisType().newInstance());
        // The name is cleared here. It is set from the currency classifier only just before a new
        // rate is stored.
        Util.set(curr, "", "name");
        Util.set(curr, globalDate, "onDate");
        Util.set(curr, globalDate, "offDate");
        Util.set(curr, getCode(), "code");

        PredictableType ct = (PredictableType) curr.getType();
        ct.setPageSize(10);
        PageableCollection<Instance> col =
                (PageableCollection<Instance>) ct.filterByExample("OnOff", curr).getInstances();
        // No rate, one rate, or several rates for this code and date each get their own branch.
        if (col.size() == 0) {
            //Если в базе нет такого курса
            Double currency = (Double) Util.get(in, getCurrName());
            // A null or zero rate in the form stores nothing and adds no message.
            if (null == currency || 0d == currency.doubleValue()) {
                // Если значение курса = 0, то пока ничего не делаем
            } else {
                //Проверяем: набранное значение не 0 и есть такой код в классификаторе
                Util.set(curr, false, "isSystem");
                //Достали из формы значение вычисляемого поля
                Util.set(curr, currency, "currency");
                // If the currency code is not in the classifier for the date, nothing is stored
                // and no message is added.
                Instance currencyCode = Currency.find(ctx, getCode(), globalDate);
                if (null == currencyCode) {
                    // Такого кода в базе не существует. Ничего не делаем?
                } else {
                    //Если код правильный и все с ним норм, то пытаемся сохранить значение в базу
                    Util.set(curr, Util.get(currencyCode, "name"), "name");
                    try {
                        // Any store failure is reported as a rate that already exists for the
                        // period.
                        curr.store();
                    } catch (Exception e) {
                        //например, курс уже содержит вот такую дату
                        def.addMessage("Значение курса валюты уже установлено на данный период.");
                    }
                }
            }
        } else if (col.size() == 1) {
            //Если в базе есть такой курс - то должно быть одно значение
            Choice choice = new Choice();
            Instance instance = (Instance) col.iterator().next();
            Double c = (Double) Util.get(instance, "currency");
            // значение курса в форме
            Double cOld = (Double) Util.get(in, getCurrName());
            // A missing form value counts as a match, so the classifier rate is filled in.
            if (c.equals(cOld) || null == cOld) {
                //Сравниваем значение в справочнике и то, которое мы видим в форме. Если совпадает или не было изначально задано
                choice.add(getCurrName(), "", Format.c(c), 0);
            } else {
            //Если  не совпадает - сообщение
                if (!c.equals(cOld)) {
                    def.addMessage("Введенный курс валюты не совпадает с сегодняшним.\n" +
                            "Для редактирования вызовите фильтр.");
                }
            }
            // The choice is added even when it holds no value.
            def.addChoice(choice);
        } else {//Если в базе есть несколько таких курсов
            // Сообщение - нужно вызвать фильтр
            def.addMessage("Невозможно выбрать курс валюты. Существует несколько курсов на сегодняшний день.\n" +
                    "Вызовите фильтр и выберите один из вариантов.");
        }
        return def;
    }

    /**
     * Field path of the rate in the form. It is overridable, like getCode(), so a subclass can
     * check a different field.
     */
    protected String getCurrName() {
        return "currencyExchange.currency";
    }

    protected String getCode() {
        return code;
    }
}
