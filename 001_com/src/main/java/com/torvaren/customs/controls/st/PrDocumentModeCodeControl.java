/*
 * Extends the base synchronization in two ways: it writes the matched instance's code into
 * PrDocumentModeCode.code on the session form, and it asks the client to reload when at most one
 * instance matched.
 */
package com.torvaren.customs.controls.st;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

public class PrDocumentModeCodeControl extends SynchronizeControl {

	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		// The base output is built first, so the additions below are appended to it.
		super.createJSON(col, param, name);
		Form f = (Form) current.getSessionObject("_form");
		if(col.size() == 1){
			String code = (String) Util.get(col.iterator().next(), "code");
			Util.set(f.getInstance(), code, "PrDocumentModeCode.code");
		}
		if(col.size() <= 1){
			definition.addRunAfter("getTop().work.workInside._reloadPageChangeFocus();");
		}
	}
}
