/*
 * Reads the ware being created from the session form, follows its "declaration" reference, and
 * copies the declaration's cost-method code to the ware. It also copies the base-method code when
 * that is present.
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
 * Установка метода определения таможенной стоимости в товар при создании
 * новой инстанции товара: метод и база берутся из декларации, если там задан
 * единый метод (не пустой и не "*").
 */
public class Dts2AddWareCondition implements Activity {
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();
		Instance dec = (Instance) Util.get(ware, "declaration");

		String defaultCostMethod = (String) Util.get(dec, "costMethod.code");
		// An empty or "*" method means the declaration has no single method, so the ware is left
		// untouched. For example, Dts2UpdateCostMethod writes "*" when the wares disagree, and
		// then nothing is copied here.
		if (defaultCostMethod == null || defaultCostMethod.equals("")
				|| defaultCostMethod.equals("*")) {
			return;
		}
		String defaultCostBaseMethod = (String) Util.get(dec,
				"costBaseMethod.code");
		
			// Once past the guard, the method code is always copied.
			Util.set(ware, defaultCostMethod, "costMethod.code");
		// The base code is copied only when it is non-null and non-empty, so a declaration with a
		// method but no base changes only the method on the ware.
		if (defaultCostBaseMethod != null && !defaultCostBaseMethod.equals("")) {
			Util.set(ware, defaultCostBaseMethod, "costBaseMethod.code");
		}



	}
}
