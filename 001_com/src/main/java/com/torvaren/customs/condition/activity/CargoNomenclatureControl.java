/*
 * Builds a nine-entry list for the goods form and caches it in the session under "_nomenclature_".
 * The first entry is the nomenclature code; the rest are tab indexes from type metadata for the
 * unit, quantity, additional unit, volume and excise fields, with "0" in each slot whose field
 * does not apply. set does nothing when the cached code equals the current one. Otherwise it looks
 * the code up in the classifier on the global date; for exactly one match, TariffControl supplies
 * duty and excise units and setTabs fills the slots. Any other outcome goes to setDefaultSettings,
 * which fills every slot.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.common.payments.DefineDirection;
import com.torvaren.customs.tariff.control.TariffControl;
import com.torvaren.customs.tariff.control.UnitsObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

/**
 * Класс содержит информацию по заполнению полей груза, зависимых от товарной
 * позиции.
 */
public class CargoNomenclatureControl implements Activity, PaymentConstants {

    /**
     * Four-digit code prefixes: a code starting with any of them makes definePackage put the
     * volume field's tab index into the list.
     */
    private final static List<String> codez;

    static {
        codez = new ArrayList<String>();
        codez.add("2203");
        codez.add("2204");
        codez.add("2205");
        codez.add("2206");
        codez.add("2207");
        codez.add("2208");
    }

    public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        set(ctx, request);
    }

    public static void set(Context ctx, HttpServletRequest request)
            throws UJSException {
        List<String> tabs = (List<String>) ctx
                .getSessionObject("_nomenclature_");
        Date globalDate = Util.getGlobalDate(request);
        Form form = (Form) ctx.getSessionObject("_form");
        Context parent = ctx.getParent();
        Form sessionObject = (Form) parent.getSessionObject("_form");
        Type type = form.getType();
        Instance ware = form.getInstance();
        String code = (String) Util.get(ware, "nomenclature.code");
        // A cache hit needs a non-null first entry, so a list stored for a null code never matches
        // and is rebuilt on each call.
        if (tabs != null && tabs.get(0) != null && tabs.get(0).equals(code)) {
            return;
        }
        tabs = new ArrayList<String>();
        if (code == null) {
            setDefaultSettings(ctx, form, tabs, code);
            return;
        }
        ComponentAttribute attr = (ComponentAttribute) type
                .getAttribute("nomenclature");
        // The example instance is of the "nomenclature" attribute's basis type, carries the code
        // and the global date as both the on and off date, and is matched through getCollection.
        Instance curr = attr.getBasisType().newInstance();
        Util.set(curr, code, "code");
        Util.set(curr, globalDate, "onDate");
        Util.set(curr, globalDate, "offDate");
        PageableCollection<Instance> col = (PageableCollection<Instance>) (Object) getCollection(curr);
        // The two checks together mean exactly one match; zero or several matches fall back to the
        // defaults.
        if (col.size() != 0 && col.size() <= 1) {
            Instance in = col.iterator().next();
            UnitsObject uo = defineTariffControl(ctx, request, in);
            setTabs(ctx, uo, in, code);
        } else {
            setDefaultSettings(ctx, form, tabs, code);
        }
    }

    /**
     * Page size 10 is set on the type before filtering with "OnOffEquals"; set casts the result to
     * PageableCollection.
     */
    protected static Collection<Instance> getCollection(Instance curr) {
        PredictableType ct = (PredictableType) curr.getType();
        ct.setPageSize(10);
        Collection<Instance> col = ct.filterByExample("OnOffEquals", curr)
                .getInstances();
        return col;
    }

    /**
     * Slot order is: code; duty unit and quantity; unit amount and additional unit code and short
     * name; volume; excise unit and quantity. setDefaultSettings uses the same order, so each
     * position refers to the same field in both lists. The import direction comes from the parent
     * context's form.
     */
    public static void setTabs(Context ctx, UnitsObject uo, Instance nom,
            String code) {
        List<String> tabs = new ArrayList<String>();
        Form form = (Form) ctx.getSessionObject("_form");
        Context parent = ctx.getParent();
        Form dec = (Form) parent.getSessionObject("_form");
        boolean isImport = DefineDirection.isImport(dec.getType(), dec
                .getInstance());
        tabs.add(code);
        defineCommands(uo, tabs, form, nom, isImport);
        defineConditions(tabs, form, nom);
        definePackage(tabs, form, code);
        defineCommandsII(uo, tabs, form, nom, isImport);
        ctx.putSessionObject("_nomenclature_", tabs);
    }

    /**
     * TariffControl.init receives unitCode and unitCode3, each only if non-empty. TariffControl is
     * built with the Hibernate session stored in the HTTP session under "hibernate_session", the
     * global date, and the import direction of the parent form.
     */
    private static UnitsObject defineTariffControl(Context current,
            HttpServletRequest request, Instance in) throws UJSException {
        Form pf = (Form) current.getParent().getSessionObject("_form");
        List<String> codes = new ArrayList<String>();
        String tmp = (String) Util.get(in, "unitCode");
        if (tmp != null && tmp.length() != 0) {
            codes.add(tmp);
        }
        tmp = (String) Util.get(in, "unitCode3");
        if (tmp != null && tmp.length() != 0) {
            codes.add(tmp);
        }
        Session session = (Session) request
                .getSession().getAttribute("hibernate_session");
        String nomCode = (String) Util.get(in, "code");
        TariffControl con = new TariffControl(session, current
                .getTypeFactory(), nomCode, Util.getGlobalDate(request),
                DefineDirection.isImport(pf.getType(), pf.getInstance()));
        con.init(codes);
        return con.getUnitObject();
    }

    protected static void definePackage(List<String> tabs, Form form,
            String code) {
        // For example, "2204..." matches the prefix "2204" and adds the volume tab index, while
        // "0101..." or a null code adds "0".
        if (code != null) {
            for (Iterator iterator = codez.iterator(); iterator.hasNext();) {
                String c = (String) iterator.next();
                if (code.startsWith(c)) {
                    tabs.add(Util.getFirstValueOfMeta(form.getType(),
                            "volume.code", "tabindex"));
                    return;
                }
            }
            tabs.add("0");
        } else {
            tabs.add("0");
        }

    }

    /**
     * Adds three tab indexes for the unit amount and additional-unit fields when unitCode, or
     * failing that unitCode3, is non-empty and not "000". For example, unitCode "000" with
     * unitCode3 "166" takes the second branch. Otherwise, three "0" entries keep the list length.
     */
    protected static void defineConditions(List<String> tabs, Form form,
            Instance in) {
        String tmp = (String) Util.get(in, "unitCode");
        if (tmp != null && tmp.length() != 0 && !tmp.equals("000")) {
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAmount",
                    "tabindex"));
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAdd.code",
                    "tabindex"));
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAdd.short",
                    "tabindex"));
            return;
        }
        tmp = (String) Util.get(in, "unitCode3");
        if (tmp != null && tmp.length() != 0 && !tmp.equals("000")) {
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAmount",
                    "tabindex"));
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAdd.code",
                    "tabindex"));
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAdd.short",
                    "tabindex"));
            return;
        }

        tabs.add("0");
        tabs.add("0");
        tabs.add("0");
    }

    /**
     * Adds two slots: the unit and quantity tab indexes when the unit object lists any duty unit,
     * and two "0" entries otherwise.
     */
    protected static void defineCommands(UnitsObject uo, List<String> tabs,
            Form form, Instance in, boolean isImport) {
        if (uo.getDutyUnit().size() > 0) {
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "unit.short",
                    "tabindex"));
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "quantity",
                    "tabindex"));
        } else {
            tabs.add("0");
            tabs.add("0");
        }
    }

    /**
     * Applies the same two-slot rule to excise units and the excise quantity field.
     */
    protected static void defineCommandsII(UnitsObject uo, List<String> tabs,
            Form form, Instance in, boolean isImport) {
        if (uo.getExciseUnit().size() > 0) {
            tabs.add(Util.getFirstValueOfMeta(form.getType(),
                    "unitExcise.short", "tabindex"));
            tabs.add(Util.getFirstValueOfMeta(form.getType(), "exciseQuantity",
                    "tabindex"));
        } else {
            tabs.add("0");
            tabs.add("0");
        }
    }

    /**
     * Fills every slot from metadata regardless of the code, then stores the list. Entries are
     * appended, so the caller must pass a fresh list.
     */
    public static void setDefaultSettings(Context ctx, Form form,
            List<String> tabs, String code) {
        tabs.add(code);
        tabs.add(Util.getFirstValueOfMeta(form.getType(), "unit.short",
                "tabindex"));
        tabs.add(
                Util.getFirstValueOfMeta(form.getType(), "quantity", "tabindex"));
        tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAmount",
                "tabindex"));
        tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAdd.code",
                "tabindex"));
        tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAdd.short",
                "tabindex"));
        tabs.add(Util.getFirstValueOfMeta(form.getType(), "volume.code",
                "tabindex"));
        tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitExcise.short",
                "tabindex"));
        tabs.add(Util.getFirstValueOfMeta(form.getType(), "exciseQuantity",
                "tabindex"));
        ctx.putSessionObject("_nomenclature_", tabs);
    }
}
