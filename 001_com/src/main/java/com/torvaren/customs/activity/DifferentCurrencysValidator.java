/*
 * Checks that wares of the form's consignment with the same nomenclature code agree on contract
 * currency, and stores the session object "differentCurrencysStatus": "1" on the first conflict,
 * "2" otherwise, including when there are no wares. The form is updated from the request
 * parameters before the check.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Проверка на различные валюты для одноименных номенклатур.
 */
public class DifferentCurrencysValidator implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,	HttpServletResponse response, Parameters param) throws Exception {
	
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		Instance wareConsignment = form.getInstance();
		
		Collection<Instance> wares = Util.getCollection(wareConsignment, "wares");
		if (wares == null || wares.isEmpty()) {
			ctx.putSessionObject("differentCurrencysStatus", "2");
			return;
		}
		
		// Maps nomenclature code to the first currency alpha3 seen, null meaning that ware had no
		// currency; wares without a nomenclature code are skipped.
		HashMap<String, String> currencys = new HashMap<String, String>();
		for (Instance ware : wares) {
			if (Util.get(ware, "nomenclature.code") == null) {
				continue;
			}
			String nomenclatureCode = (String)Util.get(ware, "nomenclature.code");
			if (Util.get(ware, "contractCurrency.alpha3") != null) {
				String currencyCode = (String)Util.get(ware, "contractCurrency.alpha3");
				if (!currencys.containsKey(nomenclatureCode)) {
					currencys.put(nomenclatureCode, currencyCode);
				} else if (!currencyCode.equals(currencys.get(nomenclatureCode))) {
					ctx.putSessionObject("differentCurrencysStatus", "1");
					return;
				}
			} else {
				// A ware without currency conflicts only with an earlier one that had a currency,
				// e.g. A with USD then A with none gives "1".
				if (currencys.containsKey(nomenclatureCode) && currencys.get(nomenclatureCode) != null) {
					ctx.putSessionObject("differentCurrencysStatus", "1");
					return;
				} else {
					currencys.put(nomenclatureCode, null);
				}
			}
		}
		
		ctx.putSessionObject("differentCurrencysStatus", "2");
	}
}
