/*
 * Applies the submitted parameters to the session form, then collects the ware's correction
 * currency, assessed quantity and unit into three session lists. Each value is added only if it is
 * not already present, so the lists gather distinct values across calls. The lists must already be
 * in the session, because they are read and appended to without being created here.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.activity.control.CorrectionCurrency;
import com.torvaren.customs.activity.control.CorrectionUnit;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CheckCommonFieldsForCorrection  implements Activity {

	@SuppressWarnings("unchecked")
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		
		Form form = (Form) ctx.getSessionObject("_form");
		// The update runs first so the values read below are the ones the user just submitted.
		form.update(param);
		Instance in = form.getInstance();
		List<CorrectionCurrency> listCurrency = (List<CorrectionCurrency>) ctx.getSessionObject("listCurrency");
		List<Double> listQuantity = (List<Double>) ctx.getSessionObject("listQuantity");
		List<CorrectionUnit> listUnit = (List<CorrectionUnit>) ctx.getSessionObject("listUnit");

		// cc and cu are built even when their codes are empty, but they are added only when the
		// code is non-empty.
		CorrectionCurrency cc = new CorrectionCurrency((String) Util.get(in, "corCurrency.code") , (String) Util.get(in, "corCurrency.alpha3"),
				(Double) Util.get(in, "corCurrencyExchange.currency"));

		Double quantity = (Double) Util.get(in, "corAssessedQuantity");

		CorrectionUnit cu = new CorrectionUnit((String) Util.get(in, "corUnit.code"), (String) Util.get(in, "corUnit.short"));
		
		if ((Util.get(in, "corCurrency.code") != null) && !"".equals(Util.get(in, "corCurrency.code"))) {
			// contains depends on CorrectionCurrency's equals, so duplicates are detected however
			// that class compares values.
			if (!listCurrency.contains(cc)) listCurrency.add(cc);
		}	

		if ((Util.get(in, "corAssessedQuantity") != null) ) {
			// Quantities are compared with Double.equals. For example, a second submission of 5.0
			// adds nothing.
			if (!listQuantity.contains(quantity)) listQuantity.add(quantity);
		}	
		
		if ((Util.get(in, "corUnit.code") != null) && !"".equals(Util.get(in, "corUnit.code"))) {
			if (!listUnit.contains(cu)) listUnit.add(cu);
		}	
		
		// The lists are put back under the same keys after the updates.
		ctx.putSessionObject("listCurrency", listCurrency);
		ctx.putSessionObject("listQuantity", listQuantity);
		ctx.putSessionObject("listUnit", listUnit);
	}

}
