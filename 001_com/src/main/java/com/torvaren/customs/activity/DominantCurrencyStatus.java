/*
 * Checks whether the declaration behind the form can be recalculated to a dominant currency,
 * stores the status string in session object "dominantCurrencyStatus" and prints it. The form is
 * updated from the request parameters first.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.controls.CurrencyExchange;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class DominantCurrencyStatus implements Activity {
	
	public void process (Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		
		String result = "";
		Instance d = (Instance)Util.get(form.getInstance(), "declaration");
		
		result = getStatus(ctx, (Collection<Instance>)Util.get(d, "wares"), (Date)Util.get(d, "declarationDate"));
		
		ctx.putSessionObject("dominantCurrencyStatus", result.toString());
		System.out.println(result);
	}
	
	// 1 - Об одной или нескольких позициях не указана валюта или сумма инвойса
	// 2 - Об одной или нескольких валютах не внесен курс
	// 3 - Все ок
	private String getStatus (Context ctx, Collection<Instance> wares, Date date) {
		Instance curr;
		
		// Stops at the first ware that fails, so a later ware lacking data is not reported when an
		// earlier one has no rate; an empty collection gives "3".
		for (Instance ware : wares) {
			if (Util.get(ware, "invoiceCost") == null ||
					Util.get(ware, "currencyCode.code") == null) {
				return "1";
			}
			String code = (String)Util.get(ware, "currencyCode.code");
			curr = CurrencyExchange.find(ctx, code, date);
			// The rate is looked up for the declaration date, so a currency with a rate only on
			// other dates still gives "2".
			if (curr == null || Util.get(curr, "currency") == null) {
				return "2";
			}
		}
		
		return "3";
	}

}
