/*
 * Keeps forwarder and station classifiers in step with codes entered on the session form. The
 * form's old codes are recorded before the request parameters are applied. Then, for each non-null
 * code, the matching classifier is searched with the OnOffInsert filter using the code and the
 * global date. A single non-system match rewrites the form code from the stored entry and, when
 * the code is unchanged, updates the stored name. No match creates a new non-system entry. The
 * station block repeats the forwarder logic with a different type and prefix.
 */
package com.torvaren.customs.activity.td;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.type.PredictableType;

public class UpdateBelintertrans implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {

		Date globalDate = Util.getGlobalDate(request);
		Form form = (Form)ctx.getSessionObject("_form");
		// These are read before form.update, so they hold the codes from before this submission;
		// comparing them with the new codes shows whether the user changed a code.
		String formOldForwarderCode = (String) Util.get(form.getInstance(), "forwarderBIT.code");
		String formOldStationCode = (String) Util.get(form.getInstance(), "stationBIT.code");
		form.update(param);
		Instance in = form.getInstance();
		if (Util.get(form.getInstance(), "forwarderBIT.code")!=null) {		
			//объект для поиска
			Instance curr = ctx.getTypeFactory().getType("ForwarderBITClassifier").newInstance();
			Util.set(curr, Util.get(in, "forwarderBIT.code"), "code");
			// The search example carries the code, and the global date as both onDate and offDate,
			// for the OnOffInsert filter.
			Util.set(curr, globalDate, "onDate");
			Util.set(curr, globalDate, "offDate");
			PredictableType ct = (PredictableType)curr.getType();
			// Results are limited to 10. Any count other than 0 or 1 matches neither branch, so
			// nothing is written.
			ct.setPageSize(10);
			Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
			if (col.size() == 1) {
				Instance sub = col.iterator().next();
				Boolean isSystem = (Boolean) Util.get(sub, "isSystem");
				// System entries are never modified or stored here, and the form code is left as
				// entered.
				if (!isSystem) {
					String newCode = (String) Util.get(in, "forwarderBIT.code");
					
					Util.set(form.getInstance(), Util.get(sub, "code"), "forwarderBIT.code");
					
					// Example: the form held "A1", "A1" is submitted with the new name "X", so the
					// stored name becomes "X". If "B2" is submitted instead, only the form code is
					// rewritten. sub.store runs even when the name is unchanged.
					if (newCode.equals(formOldForwarderCode)) {
						String newAttr = (String) Util.get(in, "forwarderBIT.name");
						String oldAttr = (String) Util.get(sub, "name");
						
						if (newAttr != null && newAttr.length() > 0 && !newAttr.equals(oldAttr)) {
							Util.set(sub, newAttr, "name");
						}
						
						sub.store();
					}
				}
			}
			else if (col.size() == 0) {
				// The new entry gets code, name, onDate and isSystem=false; offDate is not set. A
				// missing or empty name is stored as "".
				Instance sub = ct.newInstance();
				Util.set(sub, Util.get(in, "forwarderBIT.code"), "code");
				String newAttr = (String) Util.get(in, "forwarderBIT.name");
				
				if (newAttr == null || newAttr.length() == 0) {
					Util.set(sub, "", "name");
				}
				else {
					Util.set(sub, newAttr, "name");
				}
				
				Util.set(sub, globalDate, "onDate");
				Util.set(sub, false, "isSystem");	
				sub.store();
				col = new ArrayList<Instance>();
				col.add(sub);
			}
		}
		
		// Same procedure as the forwarder block, applied to StationBITClassifier and the
		// stationBIT attributes.
		if (Util.get(form.getInstance(), "stationBIT.code")!=null) {
			//объект для поиска
			Instance curr = ctx.getTypeFactory().getType("StationBITClassifier").newInstance();
			Util.set(curr, Util.get(in, "stationBIT.code"), "code");
			Util.set(curr, globalDate, "onDate");
			Util.set(curr, globalDate, "offDate");
			PredictableType ct = (PredictableType)curr.getType();
			ct.setPageSize(10);
			Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
			if (col.size() == 1) {
				Instance sub = col.iterator().next();
				Boolean isSystem = (Boolean) Util.get(sub, "isSystem");
				if (!isSystem) {
					String newCode = (String) Util.get(in, "stationBIT.code");
					
					Util.set(form.getInstance(), Util.get(sub, "code"), "stationBIT.code");
					
					if (newCode.equals(formOldStationCode)) {
						String newAttr = (String) Util.get(in, "stationBIT.name");
						String oldAttr = (String) Util.get(sub, "name");
						
						if (newAttr != null && newAttr.length() > 0 && !newAttr.equals(oldAttr)) {
							Util.set(sub, newAttr, "name");
						}
						sub.store();
					}
				}
			}
			else if (col.size() == 0) {
				Instance sub = ct.newInstance();
				Util.set(sub, Util.get(in, "stationBIT.code"), "code");
				String newAttr = (String) Util.get(in, "stationBIT.name");
				
				if (newAttr == null || newAttr.length() == 0) {
					Util.set(sub, "", "name");
				}
				else {
					Util.set(sub, newAttr, "name");
				}
				
				Util.set(sub, globalDate, "onDate");
				Util.set(sub, false, "isSystem");	
				sub.store();
				col = new ArrayList<Instance>();
				col.add(sub);
			}
		}

	}
}
