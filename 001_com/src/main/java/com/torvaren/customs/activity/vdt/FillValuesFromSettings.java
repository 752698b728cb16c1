/*
 * Copies settings stored in the session under "_settings_value_" onto the declaration of the
 * session form. Two static maps pair setting keys with attribute paths: string values are passed
 * through Util.truncate and date values are parsed as dd.MM.yyyy. A phone setting is split into
 * contact entries. The declaration is stored once all values are applied.
 */
package com.torvaren.customs.activity.vdt;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

/**
 * Заполняет поля заполнителя декларации (ФИО, должность, документы,
 * даты, телефоны) значениями из настроек, сохранённых в сессии.
 */
public class FillValuesFromSettings implements Activity {
    /**
     * The maps are shared by all instances and are filled by the constructor only while empty. The
     * keys are setting names and the values are attribute paths on the declaration.
     */
    private static Map<String,String> mapStrings = new HashMap<String, String>();
    private static Map<String,String> mapDates = new HashMap<String, String>();

    public FillValuesFromSettings() {
        if (mapStrings.isEmpty()) {
            mapStrings.put("USER_SURNAME", "filler.surname");
            mapStrings.put("USER_NAME", "filler.name");
            mapStrings.put("USER_MIDDLENAME", "filler.middleName");
            mapStrings.put("USER_POSITION", "filler.position");
            mapStrings.put("USER_PRDOCNAME", "fillerPrDoc.name");
            mapStrings.put("USER_PRDOCNUMBER", "filler.prDocNumber");
            mapStrings.put("USER_DOCNUMBER", "filler.number");
            mapStrings.put("AGENT_LICENSE_NUMBER", "fillerBrokerRegNum.licenseNumber");
            mapStrings.put("AGENT_CONTRACT_NUMBER", "fillerContractDocId");
        }
        if (mapDates.isEmpty()) {
            mapDates.put("USER_PRDOCDATE", "filler.prDocDate");
            mapDates.put("USER_PRDOCDATEOFF", "filler.prDocDateOff");
            mapDates.put("USER_DOCDATE", "filler.dateOfGrant");
        }
    }

    public void process(Context ctx, ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance dec = (Instance) form.getInstance();
        // The settings map is used without a null check, so it must already be in the session.
        Map<String, String> settingsMap = (Map) request.getSession().getAttribute("_settings_value_");
        //заполняем значения
        for (String sKey : mapStrings.keySet()) {
            if (settingsMap.containsKey(sKey)) {
                // Util.truncate receives the declaration, the raw value and the target path. A
                // null result leaves that attribute unchanged.
                String sValue = Util.truncate(dec, settingsMap.get(sKey), mapStrings.get(sKey));
                if (sValue != null)
                    Util.set(dec, sValue, mapStrings.get(sKey));
            }
        }
        for (String sKey : mapDates.keySet()) {
            if (settingsMap.containsKey(sKey)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                // A value that does not parse as dd.MM.yyyy is skipped, and the other settings are
                // still applied.
                try {
                    Date sDate = dateFormat.parse(settingsMap.get(sKey));
                    Util.set(dec, sDate, mapDates.get(sKey));
                } catch (ParseException e) {
                    //если дата не разобрана, то просто не записываем
                }

            }
        }
        //Заполним коллекцию телефонов номером, если указан
        String phone= settingsMap.get("USER_PHONENUM");
        // Contacts are added only when the collection exists and is empty, so a declaration that
        // already has filler contacts keeps them unchanged.
        if (phone != null && phone.length() > 0) {
            Collection<Instance> phones = (Collection<Instance>)Util.get(dec, "VDTContactListFiller");
            if (phones != null && phones.isEmpty()) {
                //добавим в коллекцию телефонов подписанта новый телефон
                Type type = getType(dec, "VDTContactListFiller");
                //номер телефона может быть указан сколько угодно раз. Их надо разделить на фрагменты через ;
                String[] phonesList = phone.split(";");
                // For a setting such as "111; 222", the split gives two parts, and trimming yields
                // two entries with contacts "111" and "222".
                for (int i = 0; i < phonesList.length; i++) {
                    Instance in = type.newInstance();
                    // The index is taken before the add, so entries are numbered 1, 2, 3 in order:
                    // the first gets 1, the collection size becomes 1, and the next gets 2.
                    Integer sortIndex = phones.size() + 1;
                    Util.set(in, sortIndex.shortValue(), "sortIndex");
                    Util.set(in, "TE", "code");
                    Util.set(in, "ТЕЛЕФОН", "name");
                    Util.set(in, phonesList[i].trim(), "contact");
                    Util.set(in, dec, "declaration");
                    // Each entry is linked to the declaration and stored before it joins the
                    // collection.
                    in.store();
                    phones.add(in);
                }
            }
        }
        // The store runs even when no setting matched, saving the declaration as it stands.
        dec.store();
    }

    /**
     * Resolves the type of values held by the named attribute of the instance's type. This is used
     * to create new elements of a collection attribute.
     */
    private Type getType(Instance in, String name) {
        Type inType = in.getType();
        Attribute attr = inType.getAttribute(name);
        return attr.getValueType();
    }
}
