/*
 * Handles the origin country chosen for a ware and keeps the declaration's summary origin in step.
 * With one classifier match it writes the country code to the ware and the short name to the
 * declaration's originCountry.short. It then fills the requested subfields into a Choice, as the
 * other lookups do. The declaration form is read from the parent context's session and the ware
 * form from the current one, so the control needs to run in a ware context whose parent holds the
 * declaration.
 */
package com.torvaren.customs.controls;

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

public class Country34Control extends SynchronizeControl {

	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception{
		Context parent = current.getParent();
		Form dec = (Form)parent.getSessionObject("_form");
		Form ware = (Form)current.getSessionObject("_form");
		if (col.size() == 0) {
			this.definition.addMessage("Такого значения в классификаторе не найдено.");
		}else{
			if (col.size() == 1){
				Instance in = col.iterator().next();
				Type type = in.getType();
				// wareIndex 1 marks the first ware, whose country sets the declaration's origin
				// even when there is only one ware.
				Short sh = (Short)Util.get(ware.getInstance(), "wareIndex");
				//Вставка кода страны для поля Страна происхождения
				Util.set(ware.getInstance(), Util.get(col.iterator().next(), "code"), "country.code");
				
				Collection <Instance> wares =(Collection <Instance>)Util.get(dec.getInstance(), "wares");
				//Страна происхождения "Из разных"
				String shName = (String)Util.get(in, "short");
				// Names are cut to 17 characters before they are stored on the declaration.
				if(shName.length() > 17) shName = shName.substring(0, 17);
				if(sh.shortValue() == 1){
					//Заполнение страны происхождения по первому товару
					Util.set(dec.getInstance(), shName , "originCountry.short");
				}
				// The scan compares each ware's code with the first non-null one and skips wares
				// without a code. The current ware's new code, set above, already takes part.
				// Example: RU, null, RU keeps the short name; RU, CN writes ИЗ РАЗНЫХ and stops
				// the scan.
				if(wares.size() > 1){
					String code = null;
					boolean isDiffer = false;
					for(Instance w : wares){
						String c = (String)Util.get(w, "country.code");
						if(code == null){
							code = c;
						}else if(c != null && !code.equals(c)){
							Util.set(dec.getInstance(), "ИЗ РАЗНЫХ", "originCountry.short");
							isDiffer = true;
							break;
						}
					}
					if( !isDiffer ){
						Util.set(dec.getInstance(), shName , "originCountry.short");
					}
				}

				Enumeration<String> en = param.getParametersNames();
				Choice ch = new Choice();
				while (en.hasMoreElements()){
					String el = en.nextElement();
					if (el != null && el.startsWith(name+".")) {
						String attrName = el.substring(el.indexOf(name+".")+(name+".").length());
						Object obj = Util.get(in, attrName);
						Attribute attr = type.getAttribute(attrName);
						if (null!=obj) {
							String d = "";
							String[] desc = attr.getAnnotation("description");
							if (null!=desc && desc.length>0) d = desc[0];
							if (obj instanceof Double || obj instanceof Float || obj instanceof Integer || obj instanceof BigDecimal){
								ch.add(el,d,obj,0);
							}else{
								ch.add(el,d,Format.c(obj),0);
							}
						}
					}
				}
				this.definition.addChoice(ch);
			} else this.definition.setNeedFilter(true);
		}
	}
}
