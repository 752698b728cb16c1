/*
 * Sums a ware's contractCost and indirectCost into totalRubCost, rounded to the declaration's
 * currency scale, and returns the result in three places: stored on the ware, as a JSON choice,
 * and as a formatted request parameter under the form's prefix.
 */
package com.torvaren.customs.controls.dcc1;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class ComputeTotalRubCostControl implements Control {
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		
		Double invoice = (Double) Util.get(ware, "indirectCost");
		// A missing cost counts as zero, so a total is still produced when only one of the two
		// fields is filled.
		if (invoice == null) invoice = new Double(0.0);
		
		Double rate = (Double) Util.get(ware, "contractCost");
		if (rate == null) rate = new Double(0.0);
		
		Instance dec = (Instance)Util.get(ware, "declaration");
		// BigDecimal.valueOf goes through the double's decimal string, so 0.1 and 0.2 add to
		// exactly 0.3. With a scale of 2, 100.005 + 0.5 gives 100.505, which HALF_UP rounds to
		// 100.51.
		BigDecimal res = BigDecimal.valueOf(rate.doubleValue()).add(BigDecimal.valueOf(invoice.doubleValue())).setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);
		
		Util.set(ware,  res.doubleValue(), "totalRubCost");
		
		Choice ch = new Choice();
		ch.add("totalRubCost", "", res, 0);
		def.addChoice(ch);

		String prefix = "";
		// With prefix "ware" the parameter key becomes "ware.totalRubCost"; with a null or empty
		// prefix it is plain "totalRubCost".
		if (form.getPrefix() != null && form.getPrefix().length() != 0) {
			prefix = form.getPrefix() + ".";
		}
		param.put(prefix + "totalRubCost", Format.c(Double.valueOf(res.doubleValue())));

		return def;
	}
}
