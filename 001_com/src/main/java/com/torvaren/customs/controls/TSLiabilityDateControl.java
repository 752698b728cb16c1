/*
 * Reacts to the liability date on a goods form. When both that date and the nomenclature code are
 * filled, it builds a TariffControl for them and keeps its units object. From the excise units
 * found, it builds a tab-index list and stores it in the session under "_nomenclature_". For
 * STWare instances it also writes the excise-goods sign, code and date. The JSON reply carries an
 * exciseCount choice and a script that loads the list into the page's tabIndexz array.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.common.payments.DefineDirection;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.tariff.control.TariffControl;
import com.torvaren.customs.tariff.control.UnitsObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

/**
 * Контроль проставления индексов для массива вводимых данных по полю "Дата возникновения обязат-ва"
 */
public class TSLiabilityDateControl implements Control {

    /**
     * Filled by defineTariffControl and read straight after by control, so it always reflects the
     * latest call.
     */
    protected UnitsObject unitObj;

    /**
     * Import direction comes from the parent context's form; code and date come from the current
     * form's instance. An empty codes list is passed to init.
     */
    protected void defineTariffControl(Context current, HttpServletRequest request) throws UJSException {
        Form pf = (Form) current.getParent().getSessionObject("_form");
        Form form = (Form) current.getSessionObject("_form");
        Instance ware = form.getInstance();
        Date globalDate = (Date) Util.get(ware, "liabilityDate");
        List<String> codes = new ArrayList<String>();
        // The Hibernate session is taken from the HTTP session attribute, not opened here.
        Session session = (Session) request.getSession().getAttribute("hibernate_session");
        String nomCode = (String) Util.get(ware, "nomenclature.code");
        TariffControl con = new TariffControl(session, current.getTypeFactory(), nomCode,
                globalDate, DefineDirection.isImport(pf.getType(), (Instance) pf.getInstance()));
        con.init(codes);
        unitObj = con.getUnitObject();
    }


    @Override
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
                                  HttpServletResponse response, Parameters param) throws Exception {
        JSONDefinition definition = new JSONDefinition();
        Form form = (com.torvaren.ujs.engine.tag.Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance ware = form.getInstance();
        // Either gap returns an empty definition before any tariff lookup or change to the session
        // tab list.
        if (Util.isEmptyOrNull(ware, "liabilityDate")) {
            return definition;
        }
        if (Util.isEmptyOrNull(ware, "nomenclature.code")) {
            return definition;
        }
        String nomCode = (String) Util.get(ware, "nomenclature.code");
        // Must run before setTabs, which reads the excise units from unitObj.
        defineTariffControl(ctx, request);
        setTabs(ctx, unitObj, ware, nomCode);
        Choice ch = new Choice();
        //Если по ТС отсутствуют коды акциз. ед.
        if (unitObj.getExciseUnit().size() == 0) {
            // With no excise units the choice gets the fixed text and an empty value. Otherwise
            // the text is empty and the value is the ware's current exciseCount.
            ch.add("exciseCount", "Количество акцизных марок (№9)", "", 0);
        } else {
            ch.add("exciseCount", "", Util.get(ware, "exciseCount"), 0);
        }
        definition.addChoice(ch);
        // Reads the list that setTabs has just stored.
        defineScript(ctx, definition);
        return definition;
    }

    private void defineScript(Context ctx, JSONDefinition definition) {
        List<String> list = (List<String>) ctx.getSessionObject("_nomenclature_");
        // Null when setTabs has not run in this context; then no script is added.
        if (list == null) {
            return;
        }
        StringBuffer buff = new StringBuffer();
        // Starts at 1 because entry 0 is the goods code. For example,
        // [code,"0","0","0","0","12","13","14"] yields tabIndexz[1] to tabIndexz[7].
        for (int i = 1; i < list.size(); i++) {
            buff.append("getTop().work.workInside.tabIndexz[" + (i) + "]='" + list.get(i) + "';");
        }
        buff.append("getTop().work.workInside.setTabIndexez();");
        definition.addRunBefore(buff.toString());

    }

    /**
     * The list holds, in order: the code, two additional-unit entries, two fixed zeros, two excise
     * entries, then an exciseCount entry only for STWare. That makes seven or eight entries.
     */
    public static void setTabs(Context ctx, UnitsObject uo, Instance nom, String code) {
        //Первое значение списка, индекс = 0, это текущий код товара
        List<String> tabs = new ArrayList<String>();
        Form form = (Form) ctx.getSessionObject("_form");
        tabs.add(code);
        defineConditions(tabs, form, nom);
        defineCommands(uo, tabs, form);
        defineCommandsII(uo, tabs, form);
        ctx.putSessionObject("_nomenclature_", tabs);
    }

    protected static void defineConditions(List<String> tabs, Form form, Instance in) {
        String tmp = (String) Util.get(in, "unitAdd.code");
        // The code "000" is handled like an absent additional unit, giving zeros.
        if (tmp == null || tmp.length() == 0 || tmp.equals("000")) {
            tabs.add("0");
            tabs.add("0");
        } else {
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAmount", "tabindex"));
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAdd.code", "tabindex"));
        }
    }

    /**
     * Always appends two zeros; uo and form are not read.
     */
    protected static void defineCommands(UnitsObject uo, List<String> tabs, Form form) {
        tabs.add("0");
        tabs.add("0");

    }

    /**
     * Besides the tab entries, this writes the excise-goods fields into STWare instances, so it
     * changes form data as well as the list.
     */
    protected static void defineCommandsII(UnitsObject uo, List<String> tabs, Form form) {
        if (uo.getExciseUnit().size() > 0) {
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "exciseQuantity", "tabindex"));
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitExcise.code", "tabindex"));
            Instance ware = form.getInstance();
            Instance decl = (Instance) Util.get(ware, "declaration");

            if(Util.instanceOf(ware,"STWare")){
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "exciseCount", "tabindex"));

            Util.set(ware, true, "signOfExciseGoods");
            Util.set(ware, Util.get(ware, "nomenclature.code"), "nomenclatureExciseGoods");
            // The excise date falls back to the declaration's declarationDate when the liability
            // date is empty.
            if (!Util.isEmptyOrNull(ware, "liabilityDate")) {
                Util.set(ware, Util.get(ware, "liabilityDate"), "dateOfExciseGoods");
            } else {
                Util.set(ware, Util.get(decl, "declarationDate"), "dateOfExciseGoods");
            }
            }
        } else {
            tabs.add("0");
            tabs.add("0");
            Instance ware = form.getInstance();
            Instance decl = (Instance) Util.get(ware, "declaration");

            if(Util.instanceOf(ware,"STWare")){
            tabs.add("0");
            Util.set(ware, false, "signOfExciseGoods");
            // Without excise units the sign becomes false and the excise code is cleared to null.
            Util.set(ware, null, "nomenclatureExciseGoods");
            if (!Util.isEmptyOrNull(ware, "liabilityDate")) {
                Util.set(ware, Util.get(ware, "liabilityDate"), "dateOfExciseGoods");
            } else {
                Util.set(ware, Util.get(decl, "declarationDate"), "dateOfExciseGoods");
            }
            }
        }
    }

}
