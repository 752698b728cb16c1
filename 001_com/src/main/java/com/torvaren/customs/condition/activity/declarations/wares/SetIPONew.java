/*
 * Presets the registry type and the country on the document instance taken from the session form.
 */
package com.torvaren.customs.condition.activity.declarations.wares;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Установка типа ИПО и страны по умолчанию для нового документа ИПО.
 */
public class SetIPONew implements Activity {
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		Form form = (Form) ctx.getSessionObject("_form");
		Instance ipoDoc = form.getInstance();
		// Both are fixed literals. The country is written as three fields (alpha-2, short name and
		// numeric code) that must be changed together to stay consistent.
		Util.set(ipoDoc, "2", "ipoRegistryType");

		Util.set(ipoDoc, "BY", "ipoCountryCode.alpha2");
		Util.set(ipoDoc, "БЕЛАРУСЬ", "ipoCountryCode.short");
		Util.set(ipoDoc, "112", "ipoCountryCode.code");
	}
}
