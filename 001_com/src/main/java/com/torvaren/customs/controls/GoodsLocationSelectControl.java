/*
 * Replaces the inherited createJSON so that a single matching record sets the form's
 * customsOffice.code to its customsCode. The value is set both on the form instance and as a
 * choice for the page.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

public class GoodsLocationSelectControl extends SynchronizeControl {
	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {

		Form form = (Form)current.getSessionObject("_form");
		Instance in = form.getInstance();

		// With zero or several matches, no choice is added.
		if (col.size()==1) {
			Instance sub = (Instance)col.iterator().next();

			// создание объекта
			Choice ch = new Choice();
			
			String strAttr = (String)Util.get(sub, "customsCode");
			if (strAttr != null && strAttr.length()>0){
				ch.add("customsOffice.code", "", strAttr, 0);
				Util.set(in, strAttr, "customsOffice.code");
			} else {
				// A missing or empty customsCode clears the field rather than leaving the previous
				// office code.
				ch.add("customsOffice.code", "", "", 0);
				Util.set(in, "", "customsOffice.code");
			}
			definition.addChoice( ch );
		}
	}
}
