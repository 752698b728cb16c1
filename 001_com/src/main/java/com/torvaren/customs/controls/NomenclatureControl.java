/*
 * Builds the JSON reply for a lookup on the current instance and fills the form's unit fields,
 * tariff unit names and requirement messages. getCollection narrows the lookup to one dated row.
 * createJSON then takes one of two paths. With a single match it loads tariff units into unitObj
 * and then sets tabs, unit choices, duty and excise unit names, and requirement messages. With any
 * other result it writes blank defaults. defineTariffControl must run before defineConditions and
 * defineCommands, because they read unitObj. defineConditions also fills condCodes, which
 * defineUnitShort reads during defineCommands.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.common.payments.DefineDirection;
import com.torvaren.customs.condition.activity.CargoNomenclatureControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.tariff.control.TariffControl;
import com.torvaren.customs.tariff.control.UnitsObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

public class NomenclatureControl extends SynchronizeControl {
    /**
     * Tariff unit data assigned by defineTariffControl; it stays null until a single-match
     * createJSON has run that method.
     */
    private UnitsObject unitObj;
    /**
     * Additional unit codes appended by defineConditions, unitCode first and then unitCode3;
     * defineUnitShort checks it only when it holds exactly one code.
     */
    private List<String> condCodes = new ArrayList<String>();
    @Override
    protected Collection<Instance> getCollection(Instance curr) {
        // Searches with the current instance as the example under the "OnOffEquals" filter, 10 per
        // page. Only an exact single hit is kept; any other count, such as 0 or 2, falls back to
        // the parent's lookup.
        PredictableType ct = (PredictableType) curr.getType();
        ct.setPageSize(10);
        Collection<Instance> col = ct.filterByExample("OnOffEquals", curr).getInstances();
        if(col.size() != 1){
            col = super.getCollection(curr);
        }
        return col;
    }

    @Override
    protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
        // The parent writes the base fields first, and both branches below add further choices to
        // the same definition.
        super.createJSON(col,param,name);
        if(col.size() == 1){
            String nomCode = (String) Util.get(getInstance(),"code");
            // Must come first: setTabs, defineConditions and defineCommands all use the unitObj
            // this call assigns.
            defineTariffControl();
            CargoNomenclatureControl.setTabs(current,unitObj ,(Instance) col.iterator().next(), nomCode);
            Instance in = getInstance();
            defineConditions(in);
            defineCommands();
            defineRequirements(in);
        }else{
            // There is no single match, so the unit fields are reset to default values instead.
            CargoNomenclatureControl.set(current,request);
            defineDefault();
        }
        // Runs on both branches and does nothing when no tab list is in the session.
        defineScript(current);
    }

    /**
     * Blank unit choice at index 0: additional unit code "000", an empty amount, and empty short
     * names for the additional, special and excise units.
     */
    private void defineDefault() {
        Choice ch = new Choice();
        ch.add("unitAdd.code","Код доп. ед. изм.(№ 41а)","000",0);
        ch.add("unitAmount","41","",0);
        ch.add("unitAdd.short","Кр. наим.","",0);
        ch.add("unit.short","Кр. наим. ед. изм.(спец.)","",0);
        ch.add(defineExciseName()+".short","Кр. наим. ед. изм.(акциз)",""
                ,0);
        definition.addChoice(ch);
    }

    private void defineTariffControl() throws UJSException {
        Form pf = (Form) current.getParent().getSessionObject("_form");
        Instance in = getInstance();
        java.util.List<String> codes = new ArrayList<String>();
        // Only non-empty unit codes are passed on, so with both codes empty TariffControl.init
        // receives an empty list.
        String tmp = (String) Util.get(in,"unitCode");
        if(tmp != null && tmp.length() != 0){
            codes.add(tmp);
        }
        tmp = (String) Util.get(in,"unitCode3");
        if(tmp != null && tmp.length() != 0){
            codes.add(tmp);
        }
        // The Hibernate session comes from an HTTP session attribute and the date from the
        // request's global date, so tariff data is looked up for that date.
        Session session = (Session) request.getSession().getAttribute("hibernate_session");
        String nomCode = (String) Util.get(in,"code");
        // Import or not is decided from the parent form's type and instance.
        TariffControl con = new TariffControl(session, current.getTypeFactory(),
                nomCode, Util.getGlobalDate(request),
                DefineDirection.isImport(pf.getType(),pf.getInstance()));
        con.init(codes);
        unitObj = con.getUnitObject();
    }


    /**
     * unitCode fills index 0 and unitCode3 fills index 1, each with the short name of the matching
     * tariff unit; code "000" also adds an empty unitAmount. For example, unitCode "123" with an
     * empty unitCode3 gives one index-0 pair: code "123" and its unit's short name.
     */
    private void defineConditions(Instance in) {
        Choice ch = new Choice();
        String tmp = (String) Util.get(in,"unitCode");
        if(tmp != null && tmp.length() != 0){
            Instance ui = findUnitByCode(tmp);
            ch.add("unitAdd.code","Код доп. ед. изм.(№ 41а)",tmp,0);
            ch.add("unitAdd.short","Кр. наим.", Format.c(Util.get(ui,"short")),0);
            if ("000".equals(tmp)) {
                ch.add("unitAmount","41","",0);
            }
            condCodes.add(tmp);
        }
        tmp = (String) Util.get(in,"unitCode3");
        if(tmp != null && tmp.length() != 0){
            Instance ui = findUnitByCode(tmp);
            ch.add("unitAdd.code","Код доп. ед. изм.(№ 41а)",tmp,1);
            ch.add("unitAdd.short","Кр. наим.",Format.c(Util.get(ui,"short")),1);
            if ("000".equals(tmp)) {
                ch.add("unitAmount","41","",0);
            }
            condCodes.add(tmp);
        }
        // When neither code is set, falls back to code "000" with an empty short name and amount,
        // so the fields are still overwritten.
        if(ch.getValues().size() > 0){
            definition.addChoice(ch);
        } else {
            ch.add("unitAdd.code","Код доп. ед. изм.(№ 41а)","000",0);
            ch.add("unitAdd.short","Кр. наим.","",0);
            ch.add("unitAmount","41","",0);
            definition.addChoice(ch);
        }
    }

    /**
     * Linear search over all tariff units that returns the first unit whose code equals the given
     * code, or null when none matches.
     */
    private Instance findUnitByCode(String code) {
        for(Instance u: unitObj.getAllUnit()){
            String tmp = (String) Util.get(u,"code");
            if(tmp.equals(code)){
                return u;
            }
        }
        return null;
    }
    
    /**
     * The excise field is unitDue on DcdDeclaration forms and unitExcise on all others, giving the
     * keys "unitDue.short" or "unitExcise.short".
     */
    private String defineExciseName() {
        Form form = (Form)current.getParent().getSessionObject("_form");
        if (Util.instanceOf(form.getInstance(), "DcdDeclaration")) {
            return "unitDue";
        }
        return "unitExcise";
    }

    /**
     * ch1 holds the duty unit short names and ch2 the excise unit short names, indexed 0, 1, 2 in
     * the order unitObj returns them. An empty list gets one blank index-0 entry, so the field is
     * still cleared.
     */
    private void defineCommands() {
        String tmp = "";
        Choice ch1 = new Choice();
        if(unitObj.getDutyUnit().size() > 0){
            int i=0;
            for(Instance u: unitObj.getDutyUnit()){
                tmp = defineUnitShort(u);
                ch1.add("unit.short","Кр. наим. ед. изм.(спец.)",tmp,i++);
            }
        }
        if(ch1.getValues().size() > 0){
            definition.addChoice(ch1);
        }
        Choice ch2 = new Choice();
        if(unitObj.getExciseUnit().size() > 0){
            int i=0;
            for(Instance u: unitObj.getExciseUnit()){
                tmp = defineUnitShort(u);
                ch2.add(defineExciseName()+".short","Кр. наим. ед. изм.(акциз)",tmp,i++);
            }
        }
        if(ch1.getValues().size() > 0){
            definition.addChoice(ch1);
        }else{
            ch1.add("unit.short","Кр. наим. ед. изм.(спец.)","",0);
            definition.addChoice(ch1);
        }
        if(ch2.getValues().size() > 0){
            definition.addChoice(ch2);
        }else{
            ch2.add(defineExciseName()+".short","Кр. наим. ед. изм.(акциз)",""
                    ,0);
            definition.addChoice(ch2);
        }
    }

    /**
     * Returns a blank when condCodes holds exactly one code and it equals this unit's code. Code
     * "238" gets the fixed label "КВт". Any other unit gets its formatted short name.
     */
    private String defineUnitShort(Instance u) {
        String tmp = "";
        Form sessionObject = (Form) current.getSessionObject("_form");
        String uc = (String) Util.get(u,"code");
        if(condCodes.size() == 1 && condCodes.iterator().next().equals(uc)){
            tmp = "";
        }else if("238".equals(uc)){
            tmp = "КВт";
        }else{
            tmp = Format.c(Util.get(u,"short"));
        }
        return tmp;
    }

    /**
     * Queries SpecialRequirementClassifier by example through the "OnOffInsert" filter with page
     * size 10. The example has onDate and offDate both set to the global date and carries the
     * instance's nomenclature code.
     */
    private void defineRequirements(Instance in) {
        TypeFactory fac = current.getTypeFactory();
        PredictableType ct = (PredictableType) fac.getType("SpecialRequirementClassifier");
        Instance curr = ct.newInstance();
        Date globalDate = Util.getGlobalDate(request);
        Util.set(curr,globalDate, "onDate");
        Util.set(curr,globalDate, "offDate");
        Util.set(curr, Util.get(in,"code"),"nomenclatureCode");
        ct.setPageSize(10);
        PageableCollection<Instance> col = (PageableCollection<Instance>) ct.filterByExample("OnOffInsert", curr).
                getInstances();
        defineMessages(col);
    }

    /**
     * Joins the rows into one message: a fixed header line, then each row's name and requirement,
     * with a blank line between rows. No message is added when there are no rows.
     */
    private void defineMessages(Collection<Instance> col) {
        StringBuffer sb = new StringBuffer();
        sb.append("Спецальные требования к описанию товара (Графа 31)!\n");
        if(col.size() > 0){
            for(Iterator<Instance> it = col.iterator(); it.hasNext();){
                Instance tmp = it.next();
                String name = (String) Util.get(tmp,"name");
                String req = (String) Util.get(tmp,"requirement");
                sb.append(name + "\n");
                sb.append(req + "\n\n");
            }
            definition.addMessage(sb.toString());
        }
    }


    /**
     * Emits client script that fills the tab index array from the "_nomenclature_" session list
     * and then applies it. The loop starts at 1, so element 0 is never written: ["a","b","c"]
     * emits tabIndexz[1]='b' and tabIndexz[2]='c'. Nothing is added when the list is absent.
     */
    private void defineScript(Context ctx){
        List<String> list = (List<String>) ctx.getSessionObject("_nomenclature_");
        if (list == null) {
            return;
        }
        StringBuffer buff = new StringBuffer();
        for (int i = 1; i < list.size(); i++) {
            buff.append("getTop().work.workInside.tabIndexz["+i+"]='"+list.get(i)+"';");
        }
        buff.append("getTop().work.workInside.setTabIndexez();");
        definition.addRunBefore(buff.toString());
    }

}
