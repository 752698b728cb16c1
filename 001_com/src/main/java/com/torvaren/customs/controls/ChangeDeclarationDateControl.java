/*
 * Refreshes the declaration's three exchange rates when its declaration date changes, but only
 * while applyRateDate is empty. An explicit apply-rate date takes precedence, and the rates are
 * then left alone. With no declaration date, or with an apply-rate date set, an empty definition
 * is returned. Rates come from findExt, which takes the currency exchange classifier row in force
 * on the date for the declaration's currency and the codes "840" and "978".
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
 * по DeclarationDate из классификатора
 * */

public class ChangeDeclarationDateControl implements Control{

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		
		form.update(param);
		Instance dec = form.getInstance();
		
		Date date = (Date)Util.get(dec, "declarationDate");
		// Without a declaration date there is nothing to look up, so the answer carries no
		// changes.
		if(date==null)return def;
		
		// A filled applyRateDate means the rates follow that date instead, so this control leaves
		// them as they are.
		if (Util.get(dec, "applyRateDate")==null){
			String code = (String)Util.get(dec, "currency.code");
			
			Double rate = (Double)Util.get(findExt(ctx, code, date), "currency");
			Double curUSD = (Double)Util.get(findExt(ctx, "840", date), "currency");
			Double curEUR = (Double)Util.get(findExt(ctx, "978", date), "currency");
			Util.set(dec, rate, "currencyExchange.currency");
			Util.set(dec, curUSD, "currencyExchangeUSD.currency");
			Util.set(dec, curEUR, "currencyExchangeEUR.currency");
			
			// One Choice carries all three rates, so the page updates the three fields together.
			Choice ch = new Choice();
			ch.add("currencyExchange.currency", "",
					rate, 0);
			ch.add("currencyExchangeUSD.currency", "",
					curUSD, 0);
			ch.add("currencyExchangeEUR.currency", "",
					curEUR, 0);
			
			def.addChoice(ch);
			return def;
		}
		return def;
	}
	
	/**
	 * Matches on code and on a date lying within the row's on/off range through the "OnOff"
	 * filter. Only a single hit is returned; anything else gives null.
	 */
	private static Instance findExt(Context ctx, String alpha3, Date date) throws Exception{
		Type curr = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
		Instance ins = curr.newInstance();
		Util.set(ins, alpha3, "code");
		Util.set(ins, date, "onDate");
		Util.set(ins, date, "offDate");
		
		Collection<Instance> col = ((PredictableType)curr).filterByExample("OnOff", ins).getInstances();
		if(col.size()==1){
			return col.iterator().next();
		}
		return null;
	}

	
}
