/*
 * Builds a table of what is owed, paid and still due for the parent form's declaration and hands
 * it to the client as one JavaScript call. compute gets the expected totals from getPayments,
 * keyed by payment code and currency. It then adds the sums found in the declaration's
 * "calculationDetalis" entries and sorts the result by payment code. control turns each Difference
 * into a table row and returns the script in the JSON definition's run-before list.
 */
package com.torvaren.customs.activity.control;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.common.payments.Difference;
import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Tuple;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CheckBActivityControl implements Control, PaymentConstants {

	/**
	 * Puts nulls first, both for a whole Difference and for its payment code, and compares
	 * non-null codes without case, so "a1" and "A1" tie.
	 */
	static class DifferenceComparator implements Comparator<Difference> {

		@Override
		public int compare(Difference arg0, Difference arg1) {

			if (arg0 == null) {
				return (arg1 == null) ? 0 : -1;
			}
			if (arg1 == null) {
				return 1;
			}

			String s0 = arg0.getPaymentCode();
			String s1 = arg1.getPaymentCode();
			if (s0 == null) {
				return (s1 == null) ? 0 : -1;
			}
			if (s1 == null) {
				return 1;
			}
			return s0.compareToIgnoreCase(s1);
		}
	}

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		JSONDefinition def = new JSONDefinition();

		StringBuffer b = new StringBuffer(4000);
		// Everything appended from here until the closing "')" after the loop becomes the
		// single-quoted argument of _setResidue, so the header and all rows form one string.
		b
				.append(
						"getTop().work.workInside._setResidue('<table cellpadding=0 cellspacing=0 border=0 width=100% class=bor><tr class=whtd align=center><td>№</td><td>Код платежа</td><td>Код валюты</td><td>Итого к оплате</td><td>Оплачено</td><td>Остаток</td></tr>")
				.append("");
		List<Difference> list = compute(ctx);
		int index = 1;
		for (Difference d : list) {
			b.append("<tr>");
			// index starts at 1 and is incremented after use, so rows are numbered 1, 2, 3 in the
			// sorted order.
			b.append("<td>").append(index++).append("</td>");
			b.append("<td>").append(Format.c(d.getPaymentCode())).append("</td>");
			b.append("<td>").append(Format.c(d.getCurrencyCode())).append("</td>");
			b.append("<td>").append(Format.cc(d.getMustPaid())).append("</td>");
			b.append("<td>").append(Format.cc(d.getPaidSum())).append("</td>");
			b.append("<td>").append(Format.cc(d.getResidue())).append("</td>");
			b.append("</tr>");
		}
		
		b.append("</table>')");
		List<String> funcs = new ArrayList<String>();
		funcs.add(b.toString());
		def.setRunBefore(funcs);
		
		return def;
	}

	public static List<Difference> compute(Context ctx) {

		List<Difference> list = new ArrayList<Difference>();

		// Reads the parent context's form, not the one updated in control, so the calling context
		// must have a parent that holds "_form".
		Form form = (Form) ctx.getParent().getSessionObject("_form");
		Instance decl = form.getInstance();	
		
		
		Map<Tuple<String, String>, BigDecimal> mapPayments = getPayments(decl);
		
		 Collection<Instance> calcs = Util.getCollection(decl,
			 "calculationDetalis");

		for (Tuple<String, String> key : mapPayments.keySet()) {

			// Makes one Difference per (payment code, currency) pair, with the accumulated
			// BigDecimal total converted to double as the amount that must be paid.
			Difference diff = new Difference(key.getItem1(), key.getItem2(), mapPayments.get(key).doubleValue());
			
			for (Instance calc : calcs) {
				
				// Matches on payment code only, so every currency key that shares a code sees the
				// same calculation entries, and each entry's own currency code goes to addPaidSum.
				if (key.getItem1().equals(Util.get(calc, "payment.code"))) {
					Double sum = (Double) Util.get(calc, "sum");
					// Calculation entries with no sum are skipped and add nothing to the paid
					// amount.
					if (sum==null) continue;
					diff.addPaidSum((String) Util.get(calc, "currency.code"), sum);
				}
			}

			list.add(diff);
		}

		// Sorting is needed because the keys come from a HashMap, whose iteration order is
		// unspecified.
		Collections.sort(list, new DifferenceComparator());

		return list;
	}

	
	
	private static Map<Tuple<String, String>, BigDecimal> getPayments(Instance decl) {

		Map<Tuple<String, String>, BigDecimal> result = new HashMap<Tuple<String, String>, BigDecimal>();

		Collection<Instance> wares = Util.getCollection(decl, "wares");		

		for (Instance ware : wares) {
			
			Collection<Instance> payments = Util.getCollection(ware, "payments");
			
			// A ware with no payments collection contributes nothing.
			if (payments != null) {				
				
				for (Instance payment : payments) {
					
					String code = (String) Util.get(payment, "mode.code");
					
					String currencyCode = (String) Util.get(payment, "PaymentCurrencyCode.code");
					
					String featureCode = (String) Util.get(payment, "featureCode.code");
					
					Double sum = (Double) Util.get(payment, "paymentSum");
					// A payment counts only when its mode and currency codes are non-empty, its
					// sum is non-null and non-zero, and its feature code is exactly "ИУ" or "УМ".
					// Anything else is ignored.
					if (!StringUtil.isNullOrEmpty(code) && !StringUtil.isNullOrEmpty(currencyCode) && !MathUtil.isNullOrZero(sum)
					            && ("ИУ".equals(featureCode) || "УМ".equals(featureCode))) {
								// Sums accumulate per (mode code, currency) pair. For example, two
								// payments with the same pair and sums 10.5 and 4.5 leave 15.0
								// under one key.
								final Tuple<String, String> key = new Tuple<String, String>(code,currencyCode);
								BigDecimal sumCode = result.get(key);
								if (sumCode == null) {
									sumCode = BigDecimal.ZERO;
								}
								// BigDecimal.valueOf(double) goes through the double's shortest
								// string form, so 0.1 is added as exactly 0.1 rather than its
								// binary expansion.
								sumCode = sumCode.add(BigDecimal.valueOf(sum.doubleValue()));
								result.put(key, sumCode);
								
							} 				
				}// for Instance payment
			}
		}// for Instance ware
		
		return result;
	}
}
