/*
 * Applies the submitted request parameters to the session form. It then makes sure the component
 * named by the updateTypeName parameter exists as a stored record for the global date. The search
 * uses an example built from the form's component, and a new record is stored only when that
 * search finds nothing. The new record is built from the component's name and costMethod.
 */
package com.torvaren.customs.activity.dts2;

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
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class UpdateReasonClassifier implements Activity {
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Date globalDate = Util.getGlobalDate(request);
		Form f = (Form)ctx.getSessionObject("_form");
		String updateTypeName = param.getParameterValue("updateTypeName");
		// The form must be updated before the name check so that the check sees the value just
		// submitted; a component without a name ends the activity.
		f.update(param);
		if (Util.get(f.getInstance(), updateTypeName + ".name") == null)
			return;
		Instance instance = f.getInstance();
		Type type = instance.getType();
		ComponentAttribute attr = (ComponentAttribute)type.getAttribute(updateTypeName);
		Instance curr = (Instance)Util.get(instance, updateTypeName);
		// The search example is built from the form's component and a new instance of the
		// attribute's basis type. Both of its dates are then set to the global date before the
		// OnOffInsert filter runs.
		curr = Util.copy(curr, attr.getBasisType().newInstance());		
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		PredictableType ct = (PredictableType)curr.getType();
		ct.setPageSize(10);
		Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();			
		//Если в базе такой записи нет то добавяем
		if (col.size() == 0) {
			//добавление В БД
			Instance sub = ct.newInstance();
			// The new record takes name and costMethod from the form's component, not from the
			// search example, and is marked as not a system record.
			String newId = (String)Util.get(instance, updateTypeName+".name");
			String newMethod = (String)Util.get(instance, updateTypeName+".costMethod");
			Util.set(sub,newId,"name");
			Util.set(sub,newMethod,"costMethod");
			Util.set(sub,globalDate,"onDate");
			Util.set(sub,Boolean.FALSE,"isSystem");
			sub.store();
			col = new ArrayList();			
			col.add(sub);			
		}
	}	
}
