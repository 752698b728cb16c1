/*
 * Pushes values from the session form into classifiers. It first applies the request parameters to
 * the form. It then checks three nested parts of the form instance in order: declarant, sender and
 * filler. For each part that qualifies, it fills a map from form attribute paths to classifier
 * attribute names and passes it, with the global date, to SynchronizeClassifier.Synchronize. A
 * single map object is reused, so each block clears it before filling it.
 */
package com.torvaren.customs.activity.st;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.SynchronizeClassifier;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class UpdateSTClassifiers implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		// The date comes from the request and is passed unchanged to every synchronize call below.
		Date globalDate = Util.getGlobalDate(request);
				
		Form form = (Form)ctx.getSessionObject("_form");
		// The form is updated before its instance is read, so every check below sees the values
		// just submitted.
		form.update(param);
		Instance in = form.getInstance();
		String name;
		String uuid;
		Map<String, String> map = new HashMap<String, String>();
		
		name = "declarant";
		uuid = (String) Util.get(in, name + ".code");
		// The declarant is handled only when its code passes Util.checkUUID; a non-null name wins
		// over fioFL, and when both are null nothing is synchronized.
		if (Util.checkUUID(uuid)) {
			if (Util.get(in, name + ".name") != null) {
				map.clear();
				// Keys are paths on the form instance and values are the target attribute names,
				// e.g. "declarant.code" maps to "code".
				map.put(name + ".code", "code");
				map.put(name + ".name", "name");
				SynchronizeClassifier.Synchronize(in, globalDate, name, map);
			} else if (Util.get(in, name + ".fioFL") != null) {
				map.clear();
				map.put(name + ".code", "code");
				map.put(name + ".fioFL", "fioFL");
				SynchronizeClassifier.Synchronize(in, globalDate, name, map);
			}
		}
		
		name = "sender";
		uuid = (String) Util.get(in, name + ".code");
		// When sender and declarant share a code, only the declarant block runs for that party.
		// The sender also needs a non-null name, although fioFL is part of its map.
		if (Util.checkUUID(uuid) && !uuid.equals(Util.get(in, "declarant.code"))) {
			if (Util.get(in, name + ".name") != null) {
				map.clear();
				map.put(name + ".code", "code");
				map.put(name + ".name", "name");
				map.put(name + ".postalCode", "postalCode");
				map.put(name + ".region", "region");
				map.put(name + ".city", "city");
				map.put(name + ".streetHouse", "streetHouse");
				map.put(name + ".phone", "phone");
				map.put(name + ".fioFL", "fioFL");
				SynchronizeClassifier.Synchronize(in, globalDate, name, map);
			}
		}
		
		name = "filler";
		// The filler has no UUID check; a non-null number alone triggers its synchronization.
		if (Util.get(in, name + ".number") != null) {
			map.clear();
			map.put(name + ".number", "number");
			map.put(name + ".dateOfGrant", "dateOfGrant");
			map.put(name + ".surname", "surname");
			map.put(name + ".name", "name");
			map.put(name + ".middleName", "middleName");
			map.put(name + ".position", "position");
			map.put(name + ".prDocName", "prDocName");
			map.put(name + ".prDocNumber", "prDocNumber");
			map.put(name + ".prDocDate", "prDocDate");
			map.put(name + ".prDocDateOff", "prDocDateOff");
			map.put(name + ".certificateNumber", "certificateNumber");
			map.put(name + ".phone", "phone");
			SynchronizeClassifier.Synchronize(in, globalDate, name, map);
		}

	}

}
