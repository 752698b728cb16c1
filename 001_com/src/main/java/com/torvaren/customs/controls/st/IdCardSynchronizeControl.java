/*
 * Fills form fields from a classifier lookup, but only when exactly one instance matched. Each
 * request parameter prefixed with the field name is mapped to the same-named attribute of that
 * instance, and all of them are returned together as one choice.
 */
package com.torvaren.customs.controls.st;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Enumeration;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class IdCardSynchronizeControl extends SynchronizeControl {
	
	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		if(col.size() == 1){
			Enumeration<String> en = param.getParametersNames();
			Instance in = col.iterator().next();
			Type type = in.getType();
			
			Choice ch = new Choice();
			while (en.hasMoreElements()) {
				String el = (String) en.nextElement();
				if(el == null) continue;
				if(!el.startsWith(name+".")) continue;
				// startsWith already holds, so the prefix sits at index 0; with name idCard, the
				// parameter idCard.number gives attribute number.
				final String attrName = el.substring(el.indexOf(name+".")+(name+".").length());
				final Object obj = Util.get(in,attrName);
				final Attribute attr = type.getAttribute(attrName);
				// Attributes without a value get no entry in the choice.
				if(obj == null){
					continue;
				}
				String d = "";
				// The first description annotation, if there is one, becomes the choice label;
				// otherwise the label stays empty.
				final String[] desc = attr.getAnnotation("description");
				if(desc != null && desc.length > 0)
					d = desc[0];
				// Numbers keep their own type, and any other value is passed through Format.c.
				if(obj instanceof Double  || obj instanceof Float || obj instanceof Integer
				    || obj instanceof BigDecimal)
					ch.add(el, d, obj, 0);
				else
					ch.add(el, d, Format.c(obj), 0);
			}
			definition.addChoice(ch);
		} else {
			return;
		}
	}
}
