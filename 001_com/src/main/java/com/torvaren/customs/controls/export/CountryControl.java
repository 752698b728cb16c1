/*
 * Looks up a classifier entry for a component edited on the form and copies its attribute values
 * back to the client. Subclasses supply, through getRegion, the form path of the related region
 * code. The example is built from the component, stamped with the global date and filtered with
 * "OnOff". No match yields a message, and several matches ask the client to filter. Exactly one
 * match fills the component and, when that country has no regions, sets the region code to "000".
 */
package com.torvaren.customs.controls.export;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public abstract class CountryControl implements Control,PaymentConstants{

	public abstract String getRegion();
	
	
	 

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception 
	{
		Date globalDate = Util.getGlobalDate(request);
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance in = form.getInstance();
		String name = param.getParameterValue("typeName");
		JSONDefinition definition = new JSONDefinition();
		String field = param.getParameterValue("currentName");
		// Strips the component name and one separator: name "contractorCountry" with field
		// "contractorCountry.code" gives "code". The field must begin with the name plus one
		// character.
		String fieldName = field.substring(name.length()+1);
		ComponentAttribute attr = (ComponentAttribute)form.getAttribute(name);
		Attribute fieldAttr = form.getAttribute(field);
		String[] key = fieldAttr.getAnnotation("synchOnlyField");
		Instance curr =  (Instance)Util.get(in, name);
		// With synchOnlyField set to true, ignoring case, the example holds only the edited field;
		// otherwise it is a copy of the whole component.
		if (key != null && key.length>0 && key[0].equalsIgnoreCase("true")){
			curr = attr.getBasisType().newInstance();
			Util.set(curr, Util.get(in, field), fieldName);	
		} else { 
			curr = Util.copy(curr, attr.getBasisType().newInstance());
		}
		
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		
		PredictableType ct = (PredictableType)curr.getType();
		ct.setPageSize(10);
		PageableCollection<Instance> col = (PageableCollection<Instance>)ct.filterByExample("OnOff", curr).getInstances();
		if (col.size() == 0){
			definition.addMessage("Такого значения в классификаторе не найдено.");
		} else if (col.size() == 1){
			
			Instance c = col.iterator().next();
			Choice ch = new Choice();
			Attribute[] attrs = attr.getAttributes();
			Set<String> names = new HashSet<String>(); 
			
			
			for (Attribute attribute:attrs){
				String attrName = attribute.getName();
				Object obj = Util.get(c, attrName);
				
				// An attribute repeating an earlier name is skipped, so each client field receives
				// one value.
				if (names.contains(attrName))
					continue;
				names.add(attrName);
				
				// Null values send nothing, and these four numeric types go as objects. Any other
				// value goes as its string, because the else belongs to the inner if.
				if (obj != null)
					if ( obj instanceof Double ||
						 obj instanceof Float ||
						 obj instanceof Integer ||
						 obj instanceof BigDecimal)
							ch.add(form.getPrefix()+attr.getName()+"."+attrName, "", obj,0);
				else 
					ch.add(form.getPrefix()+attr.getName()+"."+attrName, "", obj.toString(),0);
			}
			definition.addChoice(ch);
			
			Collection<Instance> regs = Util.fk(ctx.getTypeFactory(), form.getInstance(), c, "RegionClassifier", "countryCode");
			// When Util.fk finds no RegionClassifier entries for the matched country through
			// countryCode, the subclass's region field is set to "000".
			if (regs.size() == 0){
				ch = new Choice();
				ch.add(form.getPrefix()+getRegion(), "", "000", 0);
				definition.addChoice(ch);
			}
		} else {
			definition.setNeedFilter(true);
		}
		return definition;
	}

}
