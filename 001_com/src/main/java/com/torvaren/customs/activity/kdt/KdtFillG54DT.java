/*
 * Fills the filler fields of the form's document from the user settings map kept in the session.
 * Text settings are truncated to fit their target attribute and then set. Date settings are parsed
 * as dd.MM.yyyy and set. A semicolon-separated phone setting becomes new entries in the contact
 * phone list, but only while that list is empty. The key-to-path maps are static, filled by the
 * first constructor call and shared by every instance. The document is stored once, after all
 * values are set.
 */
package com.torvaren.customs.activity.kdt;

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
 * заполнение граф заполнителя по настройкам. При заполнении
 * номера телефонов создаются соответствующие элементы в коллекции <br>
 * <ul>
 * DTDTContactPhoneList
 * </ul> <br>
 * USER_*, AGENT_*  -  поля настроек, которые используются для заполнения<br>
 * USER_PHONENUM  -  номера телефонов, через точку с запятой<br>
 */
public class KdtFillG54DT implements Activity {

	/**
	 * Maps a settings key to the attribute path of a text field; mapDates does the same for date
	 * fields.
	 */
	private static Map<String, String> mapStrings = new HashMap<String, String>();
	private static Map<String, String> mapDates = new HashMap<String, String>();

	public KdtFillG54DT() {
		// The isEmpty checks make only the first construction fill the maps, so later instances
		// reuse the same entries.
		if (mapStrings.isEmpty()) {
			mapStrings.put("USER_POSITION", "DTfiller.position");
			mapStrings.put("USER_SURNAME", "DTfiller.surname");
			mapStrings.put("USER_NAME", "DTfiller.name");
			mapStrings.put("USER_MIDDLENAME", "DTfiller.middleName");
			mapStrings.put("USER_PRDOCNUMBER", "DTfiller.prDocNumber");
			mapStrings.put("USER_DOCNUMBER", "DTfiller.number");
			mapStrings.put("AGENT_CONTRACT_NUMBER", "DTfillerDTContractNumber");
			mapStrings.put("AGENT_LICENSE_NUMBER", "DTfillerDTCertificateNumber.licenseNumber");
		}
		if (mapDates.isEmpty()) {
			mapDates.put("USER_PRDOCDATE", "DTfiller.prDocDate");
			mapDates.put("USER_PRDOCDATEOFF", "DTfiller.prDocDateOff");
			mapDates.put("USER_DOCDATE", "DTfiller.dateOfGrant");
		}
	}
	
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		// получаем значения из настроек и сохраняем их в соответствующие ячейки
		Form form = (Form) ctx.getSessionObject("_form");
		Instance dec = form.getInstance();

		@SuppressWarnings("unchecked")
		Map<String, String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		for (String sKey : mapStrings.keySet()) {
			if (settingsMap.containsKey(sKey)) {
				// When truncate yields null, the key is skipped and the field keeps its current
				// value.
				String sValue = Util.truncate(dec, settingsMap.get(sKey), mapStrings.get(sKey));
				if (sValue != null) {
					Util.set(dec, sValue, mapStrings.get(sKey));
				}
			}
		}

		for (String sKey : mapDates.keySet()) {
			if (settingsMap.containsKey(sKey)) {
				// A value that does not parse as dd.MM.yyyy throws ParseException, which is caught
				// and ignored, leaving that date field unchanged.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
				try {
					Date sDate = dateFormat.parse(settingsMap.get(sKey));
					Util.set(dec, sDate, mapDates.get(sKey));
				} catch (ParseException e) {
				}
			}
		}
        String phone = settingsMap.get("USER_PHONENUM");
        if (phone != null && phone.length() > 0){
            @SuppressWarnings("unchecked")
            Collection<Instance> phones = (Collection<Instance>) Util.get(dec, "DTDTContactPhoneList");
            // Phones are added only when the list exists and is empty, so running the activity
            // again does not duplicate existing entries.
            if (phones != null && phones.isEmpty()){
                Type type = getType(dec, "DTDTContactPhoneList");
                String[] phonesList = phone.split(";");
                for (int i=0; i < phonesList.length; i++ ){
                    Instance in = type.newInstance();
                    // The index is read before the add, so for "a; b" the entry "a" gets 1 and the
                    // entry "b" gets 2, with surrounding spaces trimmed.
                    Integer sortIndex = phones.size() + 1;
                    Util.set(in, sortIndex.shortValue(), "sortIndex");
                    Util.set(in, phonesList[i].trim(), "phone");
                    // Each new phone is linked back to the document and stored before it joins the
                    // in-memory list.
                    Util.set(in, dec, "declaration");
                    in.store();
                    phones.add(in);
                }
            }
        }        
		dec.store();
	}

	/**
	 * Получить тип значения атрибута по его названию из типа документа
	 */
	private Type getType(Instance in, String name) {

	    // Looks up the named attribute on the document's type and returns its value type; the
	    // phone loop uses it to create new list elements.
	    Type inType = in.getType();
	    Attribute attr = inType.getAttribute(name);
	    return attr.getValueType();
	}
	
}
