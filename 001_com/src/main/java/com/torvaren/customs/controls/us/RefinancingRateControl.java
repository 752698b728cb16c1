/*
 * Checks or fills the form's refinancing rate against the classifier value for rateUseDate. After
 * applying request parameters to the session form, control looks up the classifier rate. If the
 * request came from the date field, it overwrites rate; otherwise it only warns when an entered
 * rate differs. defineRefRate returns a rate only when exactly one classifier row matches.
 */
package com.torvaren.customs.controls.us;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class RefinancingRateControl extends SynchronizeControl {
	private Logger log = Logger.getLogger(this.getClass());
	
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		
		JSONDefinition def = new JSONDefinition();
		String name = param.getParameterValue("currentName");
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		Instance in = form.getInstance();
		Date rateUseDate = (Date)Util.get(in, "rateUseDate");
		// Without a date there is nothing to look up, so an empty definition is returned and rate
		// is left as is.
		if(rateUseDate == null) {
			return def;
		}
		TypeFactory fac = ctx.getTypeFactory();
		Float refRate = defineRefRate(fac, rateUseDate);
		if (refRate == null) {
			def.addMessage("Значение ставки рефинансирования на дату применения ставки отсутствует в классификаторе.");
			return def;
		} 
		Double rate = (Double)Util.get(in, "rate");
		Choice choice = new Choice();
		// currentName names the field that triggered the request; a change of rateUseDate always
		// replaces rate with the classifier value.
		if("rateUseDate".equals(name)) {
			Util.set(in, refRate.doubleValue(), "rate");
			choice.add("rate", "", Format.c(refRate), 0);			
		} else if (rate != null && !refRate.equals(rate.floatValue())) {
			def.addMessage("Введенное значение ставки рефинансирования не совпадает со значением в классификаторе на дату применения ставки.");	
		} else {
			choice.add("rate", "", Format.c(refRate), 0);
		}
		def.addChoice(choice);
		return def;
	}

	private static Float defineRefRate(TypeFactory fac, Date date) {
		Type typeRef = fac.getType("RefinancingRateClassifier");
		Instance curr = typeRef.newInstance();
		Util.set(curr, date, "onDate");
		Util.set(curr, date, "offDate");
		Collection<Instance> col = ((PredictableType)typeRef).filterByExample("OnOff", curr).getInstances();
		// Zero or several matching rows both yield null, which control reports as a missing
		// classifier value.
		if(col.size() != 1) {
			return null;
		}
		Instance refRate = col.iterator().next();
		return ((Float)Util.get(refRate, "rate"));
	}
	
}
