/*
 * Copies currency and country from the first ware of the declaration into the ware just created on
 * a statistical form. The new ware and its declaration are both reached through the session form's
 * instance. Fields are copied only when the declaration already holds more than one ware.
 */
package com.torvaren.customs.condition.activity.declarations.wares;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Новый товар статистической формы: если в декларации больше одного товара,
 * то валюта и страна переносятся с первого товара автоматически.
 */
public class SetStatNew implements Activity {
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();

		// This is the same form instance as ware, read a second time to reach the declaration.
		Instance instance = form.getInstance();
		Instance decl = (Instance) Util.get(instance, "declaration");

		Collection<Instance> wares = (Collection<Instance>) Util.get(decl,
				"wares");
		// The threshold is two, not one. With a single ware in the list nothing is copied; with
		// two or more, the first element the iterator yields is the source.
		if (wares != null && wares.size() > 1) {
			Instance firstWare = wares.iterator().next();
			// currencyCode
			Util.set(ware, Util.get(firstWare, "currencyCode.alpha3"), "currencyCode.alpha3");
			// The currency is copied field by field (alpha-3, name and code), and the exchange
			// currency is copied as well, so all of them match the first ware.
			Util.set(ware, Util.get(firstWare, "currencyCode.name"), "currencyCode.name");
			Util.set(ware, Util.get(firstWare, "currencyCode.code"), "currencyCode.code");
			// currency
			Util.set(ware, Util.get(firstWare, "currencyExchange.currency"), "currencyExchange.currency");

			// The country is copied as short name, alpha-2 and code together, without null checks.
			Util.set(ware, Util.get(firstWare, "country.short"), "country.short");
			Util.set(ware, Util.get(firstWare, "country.alpha2"), "country.alpha2");
			Util.set(ware, Util.get(firstWare, "country.code"), "country.code");

		}

	}
}
