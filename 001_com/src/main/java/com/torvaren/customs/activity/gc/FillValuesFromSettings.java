package com.torvaren.customs.activity.gc;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

/**
 * Fills ensurePerson from session settings, then copies its name and address from the subject
 * classifier entry valid on the current date.
 */
public class FillValuesFromSettings implements Activity {
	
	private static Map<String,String> mapStrings = new HashMap<String,String>();

	public FillValuesFromSettings() {
	    // The static map is filled only by the first constructor call; later instances reuse it.
	    if (mapStrings.isEmpty()) {
	    	mapStrings.put("CLIENT_UUID", "ensurePerson.code");
	    }
	}
	
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		Form form = (Form) ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
		@SuppressWarnings("unchecked")
		Map<String, String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		for (String sKey: mapStrings.keySet()) {
			if (settingsMap.containsKey(sKey)) {
				// The settings value is passed through Util.truncate for the target attribute; a
				// null result leaves the attribute as it was.
				String sValue = Util.truncate(dec, settingsMap.get(sKey), mapStrings.get(sKey));
				if (sValue != null) {
					Util.set(dec, sValue, mapStrings.get(sKey));
				}
			}
		}
		// The code is read back from the instance, so a code already on the declaration is looked
		// up even when settings hold none.
		String subjectCode = (String) Util.get(dec, "ensurePerson.code");
		if (subjectCode != null && !"".equals(subjectCode)) {
			Instance subject = getBelarusSubject(ctx, subjectCode, Util.getCurrentDate());
			// If no classifier entry matches, the name and address fields keep their current
			// values.
			if (subject != null) {
				Util.set(dec, Util.get(subject, "name"), "ensurePerson.name");
				Util.set(dec, Util.get(subject, "postalCode"), "ensurePerson.postalCode");
				Util.set(dec, Util.get(subject, "region"), "ensurePerson.region");
				Util.set(dec, Util.get(subject, "city"), "ensurePerson.city");
				Util.set(dec, Util.get(subject, "streetHouse"), "ensurePerson.streetHouse");
				Util.set(dec, Util.get(subject, "phone"), "ensurePerson.phone");
			}
		}
		dec.store();
	}

	/**
	 * Filters by code with onDate and offDate both set to the given date, and returns the first
	 * match or null.
	 */
	private Instance getBelarusSubject(Context ctx, String subjectCode, Date date) {
		Type type = ctx.getTypeFactory().getType("NewBelarusSubjectClassifier");
		Instance ex = type.newInstance();
		Util.set(ex, subjectCode, "code");
		Util.set(ex, date, "onDate");
		Util.set(ex, date, "offDate");
		@SuppressWarnings("unchecked")
		Collection<Instance> col = ((PredictableType) type).filterByExample("OnOff", ex).getInstances();
		if (col.size() > 0) {
			return (col.iterator().next());
		}
		return null;
	}
	
}
