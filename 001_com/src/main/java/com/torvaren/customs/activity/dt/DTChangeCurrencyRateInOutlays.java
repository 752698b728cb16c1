/*
 * Refreshes the exchange rates of the declaration's six cost currencies and of each ware's
 * correction currency for the declaration date. For each currency code present, findExt looks up
 * the CurrencyExchangeClassifier entry valid on that date, and its currency value goes into the
 * matching rate field. A default currency always gets 1. Form parameters are applied first, so a
 * date or code the user just edited is used. Declaration-level rates are written before ware
 * rates.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.util.CurrencyUtil;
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
import org.configurator.Type;
import org.configurator.type.PredictableType;

/**
 * Деятельность для выставления курсов валют расходов декларации и товаров
 * на дату декларации.
 * 
 */
public class DTChangeCurrencyRateInOutlays implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance dec = form.getInstance();
		Date date = (Date) Util.get(dec, "declarationDate");
		String code = (String) Util.get(dec, "transportationCostCurrency.code");
		// A null code leaves its rate field untouched, and the same pattern repeats for each cost
		// field below.
		if (code != null){
			// The lookup also runs for the default currency, whose result is then replaced on the
			// next line.
			Double rate = (Double) Util.get(findExt(ctx, code, date), "currency");
			// For example, a cost in the default currency gets a rate of 1.0 whatever the
			// classifier holds.
			if (CurrencyUtil.isDefaultCurrency(code)) rate = new Double(1);
			Util.set(dec, rate, "transportationCostCurrencyRate.currency");
		}
		code = (String)  Util.get(dec, "load45CostCurrency.code");
		if (code != null){
			Double rate = (Double) Util.get(findExt(ctx, code, date), "currency");
			if (CurrencyUtil.isDefaultCurrency(code)) rate = new Double(1);
			Util.set(dec, rate, "load45CostCurrencyRate.currency");
		}
		code = (String) Util.get(dec, "insuranceCostCurrency.code");
		if (code != null){
			Double rate = (Double) Util.get(findExt(ctx, code, date), "currency");
			if (CurrencyUtil.isDefaultCurrency(code)) rate = new Double(1);
			Util.set(dec, rate, "insuranceCostCurrencyRate.currency");
		}
		code = (String) Util.get(dec, "transportation46CostCurrency.code");
		if (code != null){
			Double rate = (Double) Util.get(findExt(ctx, code, date), "currency");
			if (CurrencyUtil.isDefaultCurrency(code)) rate = new Double(1);
			Util.set(dec, rate, "transportation46CostCurrencyRate.currency");
		}
		code = (String) Util.get(dec, "load46CostCurrency.code");
		if (code != null){
			Double rate = (Double) Util.get(findExt(ctx, code, date), "currency");
			if (CurrencyUtil.isDefaultCurrency(code)) rate = new Double(1);
			Util.set(dec, rate, "load46CostCurrencyRate.currency");
		}
		code = (String) Util.get(dec, "insurance46CostCurrency.code");
		if (code != null){
			Double rate = (Double) Util.get(findExt(ctx, code, date), "currency");
			if (CurrencyUtil.isDefaultCurrency(code)) rate = new Double(1);
			Util.set(dec, rate, "insurance46CostCurrencyRate.currency");
		}
		
		@SuppressWarnings("unchecked")
		Collection<Instance> wares = (Collection) Util.get(dec, "wares");
		
		// With no wares the declaration rates are already set, so the method ends here.
		if (wares == null) return;

		for (Instance w : wares){
			code = (String) Util.get(w, "corCurrency.code");
			if (code != null){
				Double rate = (Double) Util.get(findExt(ctx, code, date), "currency");
				if (CurrencyUtil.isDefaultCurrency(code)) rate = new Double(1);
				// Ware rates go to corCurrencyExchange.currency, the same field
				// CheckCommonFieldsForCorrection reads when it collects currencies.
				Util.set(w, rate, "corCurrencyExchange.currency");
			}
		}

	}
	
	/**
	 * Builds an example instance with the code and with both onDate and offDate set to the given
	 * date, then filters the classifier with the "OnOff" filter to find the entry valid on that
	 * day.
	 */
	private Instance findExt(Context ctx, String code, Date date) throws Exception{
		Type curr = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
		Instance ins = curr.newInstance();
		Util.set(ins, code, "code");
		Util.set(ins, date, "onDate");
		Util.set(ins, date, "offDate");
		@SuppressWarnings("unchecked")
		Collection<Instance> col = ((PredictableType) curr).filterByExample("OnOff", ins).getInstances();
		// Only a unique match is returned, so no match or several matches (for example two entries
		// both valid on the date) give null.
		if (col.size() == 1) return col.iterator().next();
		else return null;
	}

}
