/*
 * Fills a newly added ware from its declaration. The currency code and alpha-3 always come from
 * the declaration. If the declaration's type name does not contain "Periodic" and it already lists
 * wares, the liability date and the dispatch and destination country and region fields are copied
 * from the first listed ware. Afterwards a log entry is saved when the activity parameters carry a
 * non-empty logEvent.
 */
package com.torvaren.customs.condition.activity.declarations.wares;

import com.torvaren.customs.user.log.WareMysticismLogging;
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
 * Обработка добавления товара. Валюта товара берется из декларации. Если в
 * декларации есть хотя бы один товар и декларация не периодическая, то для
 * нового товара некоторые поля переносятся с первого товара автоматически.
 */
public class STAddWareCondition implements Activity {
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();
		Instance dec = (Instance) Util.get(ware, "declaration");
		// The currency is copied before any check on the wares list, so it is set even for the
		// first ware and for periodic declarations.
		Util.set(ware, Util.get(dec, "currency.code"), "currencyCode.code");
		Util.set(ware, Util.get(dec, "currency.alpha3"), "currencyCode.alpha3");
		Collection<Instance> wares = (Collection<Instance>) Util.get(dec,
				"wares");
		// A null or empty list skips all copying. Otherwise the source is whatever element the
		// collection's iterator yields first.
		if (wares!=null && wares.size() > 0) {
			Instance firstWare = wares.iterator().next();
			// This is a substring match on the type name, so any type whose name contains
			// "Periodic" skips the copy.
			if (!dec.getType().getName().contains("Periodic")) {
			// Values are copied without null checks, and each country is copied as three separate
			// fields (code, alpha2 and short name) so they stay consistent with the first ware.
			Util.set(ware, Util.get(firstWare, "liabilityDate"),"liabilityDate");
			Util.set(ware, Util.get(firstWare, "DispatchCountry.code"),"DispatchCountry.code");
			Util.set(ware, Util.get(firstWare, "DispatchCountry.alpha2"),"DispatchCountry.alpha2");
			Util.set(ware, Util.get(firstWare, "DispatchCountry.short"),"DispatchCountry.short");
			Util.set(ware, Util.get(firstWare, "DispatchCountryRegion.code"),"DispatchCountryRegion.code");
			Util.set(ware, Util.get(firstWare, "DestinationCountry.code"),"DestinationCountry.code");
			Util.set(ware, Util.get(firstWare, "DestinationCountry.alpha2"),"DestinationCountry.alpha2");
			Util.set(ware, Util.get(firstWare, "DestinationCountry.short"),"DestinationCountry.short");
			Util.set(ware, Util.get(firstWare, "DestinationCountryRegion.code"),"DestinationCountryRegion.code");
			}
		}
		// Logging depends only on the configured activity parameter; when it is missing or empty,
		// nothing is logged.
		String event = param.getParameterValue("logEvent");
		if (event!=null && event.length()>0) {
			new WareMysticismLogging().saveLog(request,dec,event);
		}
	}
}
