/*
 * Converts all wares of a customs declaration into one dominant currency: the currency whose wares
 * have the highest total cost in RB at the exchange rates for the declaration date. process finds
 * the declaration from the session form and passes its wares and date to recalcToDominantCurrency.
 * That method picks the dominant exchange record and writes it onto the declaration. It converts
 * wares in other currencies by going through RB, reruns TSCompute45Control.compute on each ware,
 * and stores rounded totals on the declaration. Each changed Instance is persisted with store() as
 * soon as it is updated.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.controls.CurrencyExchange;
import com.torvaren.customs.controls.TSCompute45Control;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

public class DominantCurrency implements Activity {
	
	public void process (Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		
		Form form = (Form) ctx.getSessionObject("_form");
		String typeName = param.getParameterValue("typeName");
		Session session = (Session)request.getSession().getAttribute("hibernate_session");
		
		// When typeName is "wares", the form holds a ware, so the declaration is read from its
		// "declaration" attribute.
		Instance decl = "wares".equals(typeName) ? (Instance)Util.get(form.getInstance(), "declaration") : form.getInstance();
		
		Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
		Date date = (Date)Util.get(decl, "declarationDate");

		
		// The outcome is only printed to stdout; nothing is returned to the request.
		if (recalcToDominantCurrency(session, ctx, wares, date)) {
			System.out.println ("Recalc completed successfully");
		} else {
			System.out.println ("Error during recalc currencies operation");
		}
	}

	
	/**
	 * Returns false only when no dominant exchange record is found, for example when wares is
	 * empty. Exceptions are printed and then rethrown. The declaration of the first ware receives
	 * the currency and the totals for all wares.
	 */
	public static boolean recalcToDominantCurrency (Session session, Context ctx, Collection<Instance> wares, Date date) throws Exception {
		Instance DOMINANT = getDominantCurrencyExchange(ctx, wares, date);
		if  (DOMINANT == null) {
			return false;
		}
		
		try {
			String dominantCode = (String)Util.get(DOMINANT, "code");
			String dominantAlpha3 = getCurrencyAlpha3(ctx, dominantCode, date);
			Double dominantCurrency = (Double)Util.get(DOMINANT, "currency");
			Integer dominantScale = (Integer)Util.get(DOMINANT, "scale");

			Instance dec = null;
			Double totalCost = 0d;
			Double totalCustomCost = 0d;
			
			for (Instance ware : wares) {
				// The declaration is updated and stored only on the first pass; dec stays non-null
				// after that and receives the totals at the end.
				if (dec == null) {
					dec = (Instance)Util.get(ware, "declaration");
					Util.set(dec, dominantCode, "currency.code");
					Util.set(dec, dominantAlpha3, "currency.alpha3");
					Util.set(dec, dominantCurrency, "currencyExchange.currency");
					Util.set(dec, dominantScale, "currencyRatio");
					dec.store();
				}
				
				String code = (String)Util.get(ware, "currencyCode.code");
				// The contract currency and sum are copied before any conversion, so they keep
				// each ware's original currency and invoice cost.
				Util.set(ware, Util.get(ware, "currencyCode.alpha3"), "contractCurrency.alpha3");
				Util.set(ware, Util.get(ware, "invoiceCost"), "contractSum");
				
				// The currency code must be non-null here. Wares already in the dominant currency
				// are only recomputed, not converted.
				if (code.equals(dominantCode)) {
					TSCompute45Control.compute(ctx, session, new Form(ware.getType(), ware));
					totalCost = doubleSum(totalCost, Util.get(ware, "invoiceCost") != null ? (Double)Util.get(ware, "invoiceCost") : 0d);
					totalCustomCost = doubleSum(totalCustomCost, Util.get(ware, "customCost") != null ? (Double)Util.get(ware, "customCost") : 0d);
				} else {
					Instance exchangeCurr = CurrencyExchange.find(ctx, code, date);
					recalc(ware, exchangeCurr, DOMINANT, dominantCode);
						
					// recalc already changed the currency code; the matching alpha3 is set here
					// before the ware is stored again.
					Util.set(ware, dominantAlpha3, "currencyCode.alpha3");
					ware.store();
					TSCompute45Control.compute(ctx, session, new Form(ware.getType(), ware));
					totalCost = doubleSum(totalCost, Util.get(ware, "invoiceCost") != null ? (Double)Util.get(ware, "invoiceCost") : 0d);
					totalCustomCost = doubleSum(totalCustomCost, Util.get(ware, "customCost") != null ? (Double)Util.get(ware, "customCost") : 0d);
					
				}
			}
			
			// Totals are summed unrounded and rounded half-up to two decimals only once, after the
			// loop.
			totalCost = setScale(totalCost, 2);
			totalCustomCost = setScale(totalCustomCost, 2);
			
			Util.set(dec, totalCost, "totalCost");
			Util.set(dec, totalCustomCost, "customCost");
			dec.store();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return true;
	}

	/**
	 * Находит валюту, срок действия которой совдает с датой, с большей суммой в RB
	 */
	public static Instance getDominantCurrencyExchange (Context ctx, Collection<Instance> wares, Date date) {
		Instance result = null;
		if (wares.isEmpty()) {
			return result;
		}
		
		// Collects the RB cost for each currency code, adding the amounts for repeated codes with
		// BigDecimal.
		Map<String, Double> map = new HashMap<String, Double>();
		Double rbCost = 0d;
		String code;
		for (Instance ware : wares) {
			code = (String)Util.get(ware, "currencyCode.code");
			rbCost = getSumToRB(ctx, ware, code, date);
			
			if (map.containsKey(code)) {
				BigDecimal sum = new BigDecimal(map.get(code).doubleValue());
				sum = sum.add(new BigDecimal(rbCost.doubleValue()));
				map.put(code, sum.doubleValue());
			} else {
				map.put(code, rbCost);
			}
		}
		
		// Starts from the first key in HashMap order. Because the comparison is strict, a tie
		// keeps whichever code came first in that order.
		code = map.keySet().iterator().next();
		for (String s : map.keySet()) {
			if (map.get(s).doubleValue() > map.get(code).doubleValue()) {
				code = new String(s);
			}
		}
		
		result = CurrencyExchange.find(ctx, code, date);
		
		return result;
	}
	
	/**
	 * Computes rate × invoiceCost ÷ scale. A null or zero scale is replaced by the quantity from
	 * CurrencyUtil for the record's code and "ondate". Example: rate 3.2, scale 100, invoiceCost
	 * 500 gives 16. A missing invoiceCost counts as 0.
	 */
	private static Double getSumToRB (Context ctx, Instance ware, String code, Date date) {
		Instance curr = CurrencyExchange.find(ctx, code, date);
		Integer scale = (Integer)Util.get(curr, "scale");
		if (scale == null || scale.intValue() == 0) {
			scale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode((String)Util.get(curr, "code"), (Date)Util.get(curr, "ondate"));
		}
		BigDecimal a = new BigDecimal(((Double) Util.get(curr, "currency")).doubleValue());
		BigDecimal b = new BigDecimal(Util.get(ware, "invoiceCost") != null ? ((Double) Util.get(ware, "invoiceCost")).doubleValue() : 0d);
		BigDecimal c = a.multiply(b);
		c = MathUtil.divideAsIs(c, new BigDecimal("" + scale));
		return c.doubleValue();
	}
	
	/**
	 * Converts invoiceCost to RB and then into the dominant currency: cost × rate ÷ scale ×
	 * dominantScale ÷ dominantRate, with 2 as the scale of the last division. Example: 100 at rate
	 * 3.0, scale 1, is 300; at dominant rate 2.5, scale 1, this gives 120. Then it sets the code
	 * and stores the ware.
	 */
	private static void recalc (Instance ware, Instance exchangeCurr, Instance domCurrency, String domCode) {
		BigDecimal dominantCurrency = new BigDecimal(((Double) Util.get(domCurrency, "currency")).doubleValue());
		BigDecimal currency = new BigDecimal(((Double) Util.get(exchangeCurr, "currency")).doubleValue());
		
		Integer dominantScale = (Integer)Util.get(domCurrency, "scale");
		if (dominantScale == null || dominantScale.intValue() == 0) {
			dominantScale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode((String)Util.get(domCurrency, "code"), (Date)Util.get(domCurrency, "ondate"));	
		}
		
		Integer scale = (Integer)Util.get(exchangeCurr, "scale");
		if (scale == null || scale.intValue() == 0) {
			scale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode((String)Util.get(exchangeCurr, "code"), (Date)Util.get(exchangeCurr, "ondate"));
		}
		
		BigDecimal cost = new BigDecimal(Util.get(ware, "invoiceCost") != null ? ((Double) Util.get(ware, "invoiceCost")).doubleValue() : 0d);
		cost = cost.multiply(currency);
		cost = MathUtil.divideAsIs(cost, new BigDecimal(scale + ""));
		cost = cost.multiply(new BigDecimal(dominantScale + ""));
		cost = MathUtil.divide(cost, dominantCurrency, 2);
		Util.set(ware, cost.doubleValue(), "invoiceCost");
		Util.set(ware, domCode, "currencyCode.code");
		ware.store();
	}
	
	/**
	 * Queries CurrencyClassifier through the "OnOff2" filter using an example whose onDate and
	 * offDate are both the given date. Returns the alpha3 of the first match, or an empty string
	 * if there is no match or no alpha3.
	 */
	public static String getCurrencyAlpha3 (Context ctx, String code, Date date) {
		Type type = ctx.getTypeFactory().getType("CurrencyClassifier");
		Instance ex = type.newInstance();
		Util.set(ex, code, "code");
		Util.set(ex, date, "onDate");
		Util.set(ex, date, "offDate");
		String result = "";
		
		Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff2", ex).getInstances();
		if (col.size() != 0) {
			Instance curr = col.iterator().next();
			if (Util.get(curr, "alpha3") != null) {
				result = (String)Util.get(curr, "alpha3");
			}
		}
		
		return result;
	}
	
	/**
	 * Both values pass through BigDecimal(double), so the exact binary values are added before
	 * converting back to Double.
	 */
	private static Double doubleSum (Double a, Double b) {
		return new BigDecimal(a.doubleValue()).add(new BigDecimal(b.doubleValue())).doubleValue();
	}
	
	/**
	 * Rounds with ROUND_HALF_UP; for example, a value of 12.345 becomes 12.35 only if its binary
	 * form is not just below 12.345.
	 */
	private static Double setScale (Double a, int scale) {
		return new BigDecimal(a.doubleValue()).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

}
