/*
 * Synchronises a classifier record for individuals with the values just posted into the session
 * form. It applies the request parameters, then builds a search probe from the component named by
 * updateTypeName, stamps the global date as both on and off date, and looks up matching records
 * with the OnOffInsert filter. If there is exactly one non-system match, the form takes that
 * record's number, and if the posted number is unchanged, the edited fields are copied onto the
 * record and stored. If there is no match, a new record is created from the form values.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class UpdatingClassificationIndividuals implements Activity {

	public void process(Context ctx, ActionMapping mapping,
                        HttpServletRequest request, HttpServletResponse response,
                        Parameters param) throws Exception {

        Date globalDate = Util.getGlobalDate(request);
        Form form = (Form) ctx.getSessionObject("_form");
        String name = param.getParameterValue("updateTypeName");
        // The number is read before form.update so that it can be compared later with the posted
        // number, which shows whether the user changed it.
        String formOldId = (String) Util.get(form.getInstance(), name + ".number");
		form.update(param);
        // With no number after the update there is nothing to match, so the classifier is left
        // untouched.
        if (Util.get(form.getInstance(), name + ".number") == null) return;
		Instance in = form.getInstance();
		Type type = in.getType();

        // Keys are form paths under the component and values are the attribute names on the
        // classifier record; if updateTypeName is "holder", "holder.city" maps to "city".
        Map<String, String> map = new HashMap<String, String>();
        map.put(name + ".dateOfGrant", "dateOfGrant");
        map.put(name + ".FIO", "FIO");
        map.put(name + ".numberRB", "numberRB");
        map.put(name + ".postalCode", "postalCode");
        map.put(name + ".region", "region");
        map.put(name + ".city", "city");
        map.put(name + ".streetHouse", "streetHouse");

        ComponentAttribute attr = (ComponentAttribute)type.getAttribute(name);
        Instance curr = (Instance) Util.get(in, name);
        // The probe is a fresh instance of the component attribute's basis type, filled by
        // Util.copy from the form's component value.
        curr = Util.copy(curr, (Instance) attr.getBasisType().newInstance());
        Util.set(curr, globalDate, "onDate");
        Util.set(curr, globalDate, "offDate");
        PredictableType ct = (PredictableType)curr.getType();
        // At most ten rows are fetched per page, and only result counts of zero and one are acted
        // on.
        ct.setPageSize(10);
        Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
        if (col.size() == 1) {
            Instance sub = col.iterator().next();
            Boolean isSystem = (Boolean) Util.get(sub, "isSystem");
            if (!isSystem) {
                String newId = (String) Util.get(in, name + ".number");
                // The form takes the found record's number even when the field update below is
                // skipped.
                Util.set(form.getInstance(), Util.get(sub, "number"), name + ".number");
                if (newId.equals(formOldId)) {
                    for (String tmp : map.keySet()) {
                        // dateOfGrant is the only Date field; a null date never overwrites, while
                        // the string fields below are left alone when null or empty.
                        if ((name + ".dateOfGrant").equals(tmp)) {
                            Date newAttr = (Date) Util.get(in, tmp);
                            Date oldAttr = (Date) Util.get(sub, map.get(tmp));
                            if (newAttr != null && !newAttr.equals(oldAttr)) {
                                Util.set(sub, newAttr, map.get(tmp));
                            }
                        } else {
                            String newAttr = (String) Util.get(in, tmp);
                            String oldAttr = (String) Util.get(sub, map.get(tmp));
                            if (newAttr != null && newAttr.length() > 0 && !newAttr.equals(oldAttr)) {
                                Util.set(sub, newAttr, map.get(tmp));
                            }
                        }
                    }
                    sub.store();
                    return;
                }
            }
        } else if (col.size() == 0){
            String currName = param.getParameterValue("currentName");
            if (currName == null) currName = "";
            // When the request came from the number field itself (currentName ends in ".number"),
            // the new record gets only its number, with the date set to null and every string
            // field blank.
            boolean isId = currName.endsWith(".number");
            Instance sub = ct.newInstance();
            String newId = (String) Util.get(in, name + ".number");
            Util.set(sub, newId, "number");
            for (String tmp : map.keySet()) {
                if ((name + ".dateOfGrant").equals(tmp)) {
                    Date newAttr = (isId) ? null : (Date) Util.get(in, tmp);
                    if (newAttr == null)
                        Util.set(sub, null, map.get(tmp));
                    else
                        Util.set(sub, newAttr, map.get(tmp));
                } else {
                    String newAttr = (isId) ? null : (String) Util.get(in, tmp);
                    if (newAttr == null || newAttr.length() == 0)
                        Util.set(sub, "", map.get(tmp));
                    else
                        Util.set(sub, newAttr, map.get(tmp));
                }
                Util.set(sub, globalDate, "onDate");
                Util.set(sub, Boolean.FALSE, "isSystem");
                sub.store();
                col = new ArrayList<Instance>();
                ((ArrayList)col).add(sub);
            }
        }
	}
}
