/*
 * Looks up the deal operation classifier record that matches the declaration's deal operation and
 * fills dependent form fields from it. The session form "_form" is updated with the request
 * parameters. Its dealOperation is then copied into a dated example and filtered together with the
 * declaration type and the current and previous regime codes. The candidates go to the inherited
 * createJSON, and a single match may add payment choices and a page reload script to the inherited
 * definition that is returned.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.common.payments.DefineDirection;
import com.torvaren.customs.controls.json.Choice;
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

public class DealOperationControl extends SynchronizeControl implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
						HttpServletResponse response, Parameters param) throws Exception {
		Date globalDate = Util.getGlobalDate(request);
		String name = param.getParameterValue("typeName");
		Form form = (Form)ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
		// This is read before form.update, so it holds the deal code the form had before this
		// request; the reload check below depends on that.
		String dealCode = (String) Util.get(dec,"dealOperation.code");
		form.update(param);
		Type type = dec.getType();
		ComponentAttribute attr = (ComponentAttribute)type.getAttribute("dealOperation");
		Instance curr = (Instance)Util.get(dec, "dealOperation");
		// Copying into a fresh instance of the attribute's basis type gives a separate filter
		// example. Both of its dates get the global date.
		curr = Util.copy(curr, attr.getBasisType().newInstance());
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		String typeCode = Util.getDeclarationType(type);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("typeCode", typeCode);
		String currRegime = (String) Util.get(dec, "currRegime.code");
		map.put("currRegime", currRegime);
		String prevRegime = (String) Util.get(dec, "prevRegime.code");
		map.put("prevRegime", prevRegime);
		PredictableType ct = (PredictableType)curr.getType();
		ct.setPageSize(10);
		PageableCollection<Instance> col = (PageableCollection<Instance>)ct.filterByExample("TuningOnOff", curr, map).getInstances();
		createJSON(col, param, name);
        // Extra choices are added only for exactly one match. When its isNotPay flag is set,
        // dealCalculation.code becomes "00", and the contractor and bank names get one phrase for
        // import and another for other directions.
        if (col.size() == 1) {
            Instance deal = col.iterator().next();
            Boolean isNotPay = (Boolean)Util.get(deal, "isNotPay");
            if (isNotPay) {
                Choice ch = new Choice();
                ch.add("dealCalculation.code", "", "00", 0);
                if (DefineDirection.isImport(dec.getType(), dec)) {
                    ch.add("contractor.name","", "Без производства платежей", 0);
                    ch.add("bank.name","", "Без производства платежей", 0);
                } else {
                    ch.add("contractor.name","", "Без поступления платежей", 0);
                    ch.add("bank.name","", "Без поступления платежей", 0);
                }
                definition.addChoice(ch);
            }
            // For import the page reloads when the matched code is "205" or the code held before
            // this request was "205". For example, switching away from "205" still reloads.
            if(DefineDirection.isImport(dec.getType(), dec) && "205".equals(Util.get(deal, "code"))) {
                definition.addRunAfter("getTop().work.workInside.location.reload(true)");
            } else if (DefineDirection.isImport(dec.getType(), dec) && "205".equals(dealCode)){
                definition.addRunAfter("getTop().work.workInside.location.reload(true)");
            }
        }
		return definition;
	}

}
