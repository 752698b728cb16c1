/*
 * Builds a search example from the declaration's prevRegime component. The example is bounded by
 * the request's global date and limited by the declaration type code. The TuningOnOff filter runs
 * with a page size of 10, and the matches go to the inherited createJSON, which fills the shared
 * definition field that is returned.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

/**
 * Контроллер на классификатор предыдущих таможенных режимов.
 * Ищет режимы по образцу из формы с учётом типа декларации и глобальной даты.
 * @see PreviousRegimeRecCountryControl
 */
public class PreviousRegimeControl extends SynchronizeControl implements Control{
	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
		Date globalDate = Util.getGlobalDate(request);
		String name = param.getParameterValue("typeName");

		Form form = (Form)ctx.getSessionObject("_form");
		// The form is updated before its instance is read, so the example reflects the user's
		// latest input.
		form.update(param);
		Instance dec = form.getInstance();
		Type type = dec.getType();
		ComponentAttribute attr = (ComponentAttribute)type.getAttribute("prevRegime");
		Instance curr = (Instance)Util.get(dec, "prevRegime");
		// The component read from the declaration goes through Util.copy into a new instance of
		// the attribute's basis type, and the dates below are set on the instance it returns.
		curr = Util.copy(curr, attr.getBasisType().newInstance());
		// onDate and offDate both get the same global date, so the filter is given one point in
		// time.
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		
		String typeCode = Util.getDeclarationType(type);
		Map<String, Object> map = new HashMap<String, Object>();
		// The declaration type code travels as an extra filter parameter under the key typeCode,
		// not as a field of the example.
		map.put("typeCode", typeCode);
		PredictableType ct = (PredictableType)curr.getType();
		// The page size is set on the basis type object that the filter is then called on.
		ct.setPageSize(10);
		
		PageableCollection<Instance> col = (PageableCollection<Instance>)ct
			.filterByExample("TuningOnOff", curr, map).getInstances();
		// createJSON is given the typeName parameter as the name to use for the result.
		createJSON(col, param, name);
		return definition;
	}
}
