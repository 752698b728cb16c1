/*
 * Synchronizes a subject's fields from a classifier lookup and warns when its code is malformed.
 * The code check reads the session form and runs whatever the match count is. A single match fills
 * every prefixed parameter from that instance; any other count empties six fixed subject fields.
 */
package com.torvaren.customs.controls.st;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Enumeration;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class SubjectSynchronizeControl extends SynchronizeControl {

	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		Instance dec = ((Form) current.getSessionObject("_form")).getInstance();
		String code = (String) Util.get(dec,name+".code");
		// A missing code gives no warning; only a present code that fails Util.checkUUID adds the
		// message.
		if(code != null && !Util.checkUUID(code)){
        	definition.addMessage("Обратите внимание: \n Формат УНП имеет неправильную структуру.");
        }
		if(col.size() == 1){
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
				String d = "";
				// The attribute is looked up for every prefixed parameter, including those whose
				// value is null, so each prefix must name an attribute of the type.
				final String[] desc = attr.getAnnotation("description");
				if(desc != null && desc.length > 0)
					d = desc[0];
				// Here every prefixed field gets an entry: attributes without a value are sent as
				// an empty formatted string instead of being skipped.
				if(obj != null){
					if(obj instanceof Double  || obj instanceof Float || obj instanceof Integer
				    || obj instanceof BigDecimal)
						ch.add(el, d, obj, 0);
					else
						ch.add(el, d, Format.c(obj), 0);
				} else {
					ch.add(el, d, Format.c(""), 0);
				}
			}
			definition.addChoice(ch);
		} else {
			// no single match: clear the subject fields
			Choice ch_dop=new Choice();
			ch_dop.add(name+".name", "", Format.c(""), 0);
			ch_dop.add(name+".fioFL", "", Format.c(""), 0);
			ch_dop.add(name+".postalCode", "", Format.c(""), 0);
			ch_dop.add(name+".region", "", Format.c(""), 0);
			ch_dop.add(name+".city", "", Format.c(""), 0);
			ch_dop.add(name+".streetHouse", "", Format.c(""), 0);
			this.definition.addChoice(ch_dop);
		}
	}
}
