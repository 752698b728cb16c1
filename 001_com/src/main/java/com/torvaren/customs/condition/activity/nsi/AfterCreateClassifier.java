/*
 * When a new classifier row has just been created, a currency exchange row (plain or RUB) is made
 * valid for a single day by copying its onDate into offDate. The instance comes from the form kept
 * under the "_form" session object, and any other classifier type passes through unchanged.
 */
package com.torvaren.customs.condition.activity.nsi;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class AfterCreateClassifier implements Activity{

	public void process(Context ctx, ActionMapping mapping,
						HttpServletRequest request,
						HttpServletResponse response,
						Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");

		Instance in = form.getInstance();
		
		// Both classifier types get the same treatment: a row opened on day D also closes on day
		// D.
		if (Util.instanceOf(in, "CurrencyExchangeClassifier")||
			Util.instanceOf(in, "CurrencyExchangeRUBClassifier")){
			//если создаётся новая строка справочника мин. курса валют, то там сразу нужно указать offDate = onDate
			Util.set(in, Util.get(in, "onDate"), "offDate");
		}

	}
		
}
