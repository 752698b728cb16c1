/*
 * Lets the parent's handling of an empty lookup run only when the declaration's origin is not ИЗ
 * РАЗНЫХ in any letter case, so that label passes without the usual empty-result response.
 * Non-empty results add nothing at all.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

public class CountryDifferentControl extends SynchronizeControl {

	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception{
		Form form = (Form)current.getSessionObject("_form");
		if (col.size() == 0) {
			Instance dec = form.getInstance();
			String country = (String)Util.get(dec, "originCountry.short");
			if(!(null!=country && country.toUpperCase().equals("ИЗ РАЗНЫХ"))){
				super.createJSON(col, param, name);
			}
		}
	}
	
}
