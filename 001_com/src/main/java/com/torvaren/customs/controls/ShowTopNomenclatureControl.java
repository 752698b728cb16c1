/*
 * Builds the inherited JSON for a nomenclature lookup, then adds a script call that shows or hides
 * classifier headings for the single chosen code. For a 10-character code it fetches classifier
 * entries matching the code's prefixes on a chosen date. From these it keeps the long names of the
 * 4-, 6- and 10-character entries. The three names are also stored in the session under
 * ArrayOfNomenclatureLongNames, and the chosen code is written to the form's nomenclature.code.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.control.PaymentComissionControl;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class ShowTopNomenclatureControl extends SynchronizeControl {
    @Override
    protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
        super.createJSON(col, param, name);

        // The slots hold the long names for the 4-, 6- and 10-character levels and stay empty
        // strings when no entry matches. hideNomenclature stays true unless a 10-character code
        // was processed.
        String[] longNames = new String[]{"", "", ""};
        boolean hideNomenclature = true;

        if (col.size() == 1) {
            Form form = (Form) current.getSessionObject("_form");
            Instance ware = form.getInstance();

            Instance in = col.iterator().next();
            // The date starts as the session global_instance's applyRateDate. It falls back to the
            // request's global date when that is missing, and is finally replaced by liabilityDate
            // for an STWare form that has one.
            Date globalDate = Util.getGlobalDate(request);
            Instance dec = (Instance) request.getSession().getAttribute("global_instance");
            if (dec != null)
                globalDate = (Date) Util.get(dec, "applyRateDate");
            if (globalDate == null)
                globalDate = Util.getGlobalDate(request);
            if (Util.instanceOf(ware, "STWare") && !Util.isEmptyOrNull(ware, "liabilityDate"))
                globalDate = (Date) Util.get(ware, "liabilityDate");

            String nomCode = (String) Util.get(in, "code");
            TypeFactory fac = current.getTypeFactory();
            Instance ex = fac.getType("NomenclatureClassifier").newInstance();
            Type type = ex.getType();
            // For example, code 8471300000 gives code2 "84" through code9 "847130000" plus the
            // full code. All of them go as parameters to the OnOffTop filter, together with the
            // date as both bounds.
            if (nomCode != null && nomCode.length() == 10) {
                // Ищем записи классификатора по всем префиксам кода
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("code", nomCode);
                map.put("code2", nomCode.substring(0, 2));
                map.put("code3", nomCode.substring(0, 3));
                map.put("code4", nomCode.substring(0, 4));
                map.put("code5", nomCode.substring(0, 5));
                map.put("code6", nomCode.substring(0, 6));
                map.put("code7", nomCode.substring(0, 7));
                map.put("code8", nomCode.substring(0, 8));
                map.put("code9", nomCode.substring(0, 9));
                map.put("onDate", globalDate);
                map.put("offDate", globalDate);
                Collection<Instance> colNoms = ((PredictableType) type).filterByExample("OnOffTop", ex, map).getInstances();

                for (Instance i : colNoms) {
                    String tmpCode = (String) Util.get(i, "code");
                    String tmpLongName = (String) Util.get(i, "longName");
                    // Entries of any other length are ignored. If several entries share a length,
                    // the last one iterated wins.
                    switch (tmpCode.length()) {
                        case 4:
                            longNames[0] = tmpLongName;
                            break;
                        case 6:
                            longNames[1] = tmpLongName;
                            break;
                        case 10:
                            longNames[2] = tmpLongName;
                            break;
                    }
                }
                hideNomenclature = false;
                // Every code and name passes through jsText before it is placed inside a
                // single-quoted JavaScript argument. The last argument is 'table' here and 'none'
                // in the hide call below.
                definition.addRunAfter("getTop().work.workInside._reloadTopNomenclature('"
                        + PaymentComissionControl.jsText(nomCode.substring(0, 4)) + "','" + PaymentComissionControl.jsText(longNames[0]) + "','"
                        + PaymentComissionControl.jsText(nomCode.substring(0, 6)) + "','" + PaymentComissionControl.jsText(longNames[1]) + "','" + PaymentComissionControl.jsText(nomCode) + "','" + PaymentComissionControl.jsText(longNames[2]) + "','"
                        + "table" + "');");
            }
            // This runs for any single result, including a code that is null or not 10 characters
            // long.
            Util.set(ware, nomCode, "nomenclature.code");
        }
        if (hideNomenclature) {
            definition.addRunAfter("getTop().work.workInside._reloadTopNomenclature('','','','','','','none');");
        }
        current.putSessionObject("ArrayOfNomenclatureLongNames", longNames);
    }

}
