/*
 * Refreshes the indirect-currency rate, the deal-currency rate and the "840" rate on the
 * declaration from the currency exchange classifier. The date used is CurrencyDate, or
 * declarationDate when CurrencyDate is empty. Each rate comes from findExt, which takes the
 * classifier row in force on that date. The three values are set on the instance and sent back to
 * the page together in one Choice.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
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
 * Изменяет курсы в соответствии с датой подачи и датой ГТД
 * по CurrencyDate из классификатора
 * */

public class ChangeCurrencyDateControl implements Control{

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		
		form.update(param);
		Instance dec = form.getInstance();
		
		// Both dates come from CurrencyDate and fall back to declarationDate together, so every
		// lookup here uses the same day.
		Date date = (Date)Util.get(dec, "CurrencyDate");
		Date currency23Date = (Date)Util.get(dec, "CurrencyDate");
		
		if(date==null){
			date = (Date)Util.get(dec, "declarationDate");
			currency23Date = (Date)Util.get(dec, "declarationDate");
		}
		
		// The two currencies come from separate reference fields on the declaration, so each can
		// differ from the other.
		String code1 = (String)Util.get(dec, "IndirectCurrencyCode.code");
		String code2 = (String)Util.get(dec, "DealCurrencyCode.code");
		
		// Each currency gets its own lookup. For example, codes A and B on the chosen date give
		// two separate rates, while only the USD field uses the fixed code "840".
		Double rate1 = (Double)Util.get(findExt(ctx, code1, currency23Date), "currency");
		Double rate2 = (Double)Util.get(findExt(ctx, code2, currency23Date), "currency");
		Double curUSD = (Double)Util.get(findExt(ctx, "840", date), "currency");
		Util.set(dec, rate1, "IndirectCurrencyRate.currency");
		Util.set(dec, rate2, "DealCurrencyRate.currency");
		Util.set(dec, curUSD, "currencyExchangeUSD.currency");
		
		// The Choice lists the same three field names that were just set, so the page and the
		// instance hold the same rates.
		Choice ch = new Choice();
		ch.add("IndirectCurrencyRate.currency", "",
				rate1, 0);
		ch.add("DealCurrencyRate.currency", "",
				rate2, 0);
		ch.add("currencyExchangeUSD.currency", "",
				curUSD, 0);
		
		def.addChoice(ch);
		return def;
	}
	
	/**
	 * Uses the code and the date as both onDate and offDate in an "OnOff" example search. Only a
	 * unique match is returned; no match or several matches give null.
	 */
	private static Instance findExt(Context ctx, String code, Date date) throws Exception{
		Type curr = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
		Instance ins = curr.newInstance();
		Util.set(ins, code, "code");
		Util.set(ins, date, "onDate");
		Util.set(ins, date, "offDate");
		
		Collection<Instance> col = ((PredictableType)curr).filterByExample("OnOff", ins).getInstances();
		if(col.size()==1){
			return col.iterator().next();
		}
		return null;
	}

	
}
