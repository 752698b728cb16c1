/*
 * Synchronizes a ware's currency field from a classifier lookup and keeps the declaration
 * consistent with its wares. It reads the declaration from the form in the parent context. When
 * the declaration has a currency, it compares the currency codes of all wares and clears the
 * declaration currency and total cost on a mismatch. The match count then decides the answer: a
 * not-found message, a filled choice, or a filter request.
 */
package com.torvaren.customs.controls.st;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Enumeration;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class WaresSameCurrencyControl extends SynchronizeControl {
	
	@SuppressWarnings("unchecked")
	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		Context parent=this.current.getParent();
		Instance dec = ((Form) parent.getSessionObject("_form")).getInstance();
		
		// wares in different currencies: reset the declaration currency and total cost
		if(Util.get(dec, "currency.code") != null ||
			Util.get(dec, "currency.alpha3") != null){
			String code = null;
			Collection<Instance> wares = (Collection<Instance>) Util.get(dec, "wares");
			// The first ware with a code sets the reference, and wares without a code are ignored;
			// for example, codes A, none, A, B reset the declaration at the fourth ware.
			for(Instance ware : wares){
				if(Util.get(ware, "currencyCode.code")!=null){
					if(code == null){
						code = (String) Util.get(ware, "currencyCode.code");
					}
					if(!code.equals(Util.get(ware, "currencyCode.code"))){
						Util.set(dec, null, "currency.code");
						Util.set(dec, null, "currency.alpha3");
						Util.set(dec, null, "totalCost");
						dec.store();
					}	
				}				
			}
		}
		// With zero matches, only a message is added and no field is changed.
		if(col.size() == 0){
			definition.addMessage("Такого значения в классификаторе не найдено.");
		} else if(col.size() == 1){
			Enumeration<String> en = param.getParametersNames();
			Instance in = col.iterator().next();
			Type type = in.getType();
			
			Choice ch = new Choice();
			while (en.hasMoreElements()) {
				String el = (String) en.nextElement();
				if(el == null) continue;
				if(!el.startsWith(name+".")) continue;
				final String attrName = el.substring(el.indexOf(name+".")+(name+".").length());
				final Object obj = Util.get(in,attrName);
				final Attribute attr = type.getAttribute(attrName);
				// Attributes without a value get no entry in the choice.
				if(obj == null){
					continue;
				}
				String d = "";
				final String[] desc = attr.getAnnotation("description");
				if(desc != null && desc.length > 0)
					d = desc[0];
				if(obj instanceof Double  || obj instanceof Float || obj instanceof Integer
				    || obj instanceof BigDecimal)
					ch.add(el, d, obj, 0);
				else
					ch.add(el, d, Format.c(obj), 0);
			}
			definition.addChoice(ch);
		} else {
			// With several matches no field is filled; the definition is only flagged as needing a
			// filter.
			definition.setNeedFilter(true);
		}
	}
}
