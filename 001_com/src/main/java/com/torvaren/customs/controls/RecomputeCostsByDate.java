/*
 * Recomputes rates and the total customs cost for the declaration's default currency date, with
 * three exits. When applyRateDate is filled, only the 978 rate on that date is stored and
 * returned. For the two correction kinds named below, the method returns at once. Otherwise the
 * currency, 840 and 978 rates are looked up. A missing rate clears all four rate fields; if none
 * is missing, each ware is recomputed by TSCompute45Control and its customCost summed into the
 * declaration.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

public class RecomputeCostsByDate implements Control{
	
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		Instance dec = form.getInstance();
		Date date = CurrencyUtil.getDefaultCurrencyDate(dec);
		Date currency23Date = (Date)Util.get(dec, "applyRateDate");

		// The alpha3 code is set before any branch, but the correction-kind exit neither stores
		// the declaration nor returns the Choice.
		Util.set(dec, CurrencyUtil.getDefaultCurrencyAlpha3Code(date), "CustCostCurrencyCode.alpha3");

		Choice ch = new Choice();
		ch.add("CustCostCurrencyCode.alpha3", "", CurrencyUtil.getDefaultCurrencyAlpha3Code(date), 0);

		// This branch stores only the 978 rate, even if it is null, and skips the per-ware
		// recomputation.
		if(!Util.isEmptyOrNull(dec, "applyRateDate")){
			Double curEUROnDeclDate = (Double)Util.get(findExt(ctx, "978", date), "currency");
			
			if(curEUROnDeclDate == null){
				def.addMessage("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u044b \u043a\u0443\u0440\u0441\u044b \u0432\u0430\u043b\u044e\u0442 \u043d\u0430 \u0434\u0430\u0442\u0443 \u0434\u0435\u043a\u043b\u0430\u0440\u0430\u0446\u0438\u0438!");
			}
			
			Util.set(dec, curEUROnDeclDate, "currencyExchangeEUROnDeclDate.currency");
			dec.store();
			ch.add("currencyExchangeEUROnDeclDate.currency", "", curEUROnDeclDate, 0);
			def.addChoice(ch);
			return def;
		}
		
		// для видов корректировки ПВ и ПД курсы не пересчитываются
		String corrKind=(String)Util.get(dec, "CorrectionKind");
		if("\u041f\u0412".equals(corrKind) || "\u041f\u0414".equals(corrKind)){
			// Returns without a Choice, message or store.
			return def;
		}
		String currencyCode = (String)Util.get(dec, "currency.code");
		Double curUSD = (Double)Util.get(findExt(ctx, "840", date), "currency");
		Double curEUR = (Double)Util.get(findExt(ctx, "978", date), "currency");
		Integer ratio = (Integer)Util.get(dec, "currencyRatio");
		// The declaration currency rate is taken on currency23Date when it is non-null, else on
		// the default date.
		Double rate = (Double)Util.get(findExt(ctx, currencyCode, currency23Date != null ? currency23Date : date), "currency");

		// For the default currency, ratio 1 and rate 1.0 replace the lookups, so no classifier
		// entry is needed for it.
		if(CurrencyUtil.isDefaultCurrency(currencyCode)){
			ratio = 1;
			rate = new Double(1.0);
		}

		// curEUR is not part of this check, so a null 978 rate still lets the computation go on
		// and is stored as null.
		if(ratio == null || rate == null || curUSD == null){
			// All four rate fields are cleared and sent back as empty strings, so the page shows
			// no partial set of rates.
			Util.set(dec, null, "currencyExchange.currency");
			Util.set(dec, null, "currencyExchangeUSD.currency");
			Util.set(dec, null, "currencyExchangeEUR.currency");
			Util.set(dec, null, "currencyExchangeEUROnDeclDate.currency");
			dec.store();
			ch.add("currencyExchange.currency", "", "", 0);
			ch.add("currencyExchangeUSD.currency", "", "", 0);
			ch.add("currencyExchangeEUR.currency", "", "", 0);
			ch.add("currencyExchangeEUROnDeclDate.currency", "", "", 0);
			def.addChoice(ch);
			def.addMessage("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u044b \u043a\u0443\u0440\u0441\u044b \u0432\u0430\u043b\u044e\u0442 \u043d\u0430 \u0434\u0430\u0442\u0443 \u0434\u0435\u043a\u043b\u0430\u0440\u0430\u0446\u0438\u0438!");
			return def;
		}
		
		BigDecimal res=BigDecimal.ZERO;
		
		// For the default currency, currencyExchange.currency is left unchanged and is not sent
		// back.
		if(!CurrencyUtil.isDefaultCurrency(currencyCode)) {
			Util.set(dec, rate, "currencyExchange.currency");
		}
		Util.set(dec, curUSD, "currencyExchangeUSD.currency");
		Util.set(dec, curEUR, "currencyExchangeEUR.currency");
		Util.set(dec, curEUR, "currencyExchangeEUROnDeclDate.currency");
		// The Hibernate session is read from the HTTP session attribute hibernate_session and
		// passed to each ware computation.
		Session session = (Session)request.getSession().getAttribute("hibernate_session");
		CollectionForm cf = form.getCollection("wares");
		// init resets iteration; each next moves the form to the following ware, so getInstance
		// returns the ware just computed.
		cf.init();
		
		while(cf.hasNext()) {
			cf.next();
			TSCompute45Control.compute(ctx, session, cf);
			Instance ware = cf.getInstance();
			
			// Example: wares with customCost 100.50 and 200.25 give 300.75.
			res = res.add(Util.getBigDecimal(ware, "customCost"));
		}
		// The sum is stored as a double, while the Choice below sends the BigDecimal.
		Util.set(dec, res.doubleValue(), "customCost");
		dec.store();

		if(!CurrencyUtil.isDefaultCurrency(currencyCode)) {
			ch.add("currencyExchange.currency", "", rate, 0);
		}
		ch.add("currencyExchangeUSD.currency", "", curUSD, 0);
		ch.add("currencyExchangeEUR.currency", "", curEUR, 0);
		ch.add("currencyExchangeEUROnDeclDate.currency", "", curEUR, 0);
		ch.add("customCost", "", res, 0);
		def.addChoice(ch);
		
		// The browser then runs its outlay currency update after this response.
		def.addRunAfter("getTop().work.workInside._changeCurrencyInOutlays()");
		
		def.addMessage("\u0411\u044b\u043b\u0438 \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u044b \u043a\u0443\u0440\u0441\u044b \u0432\u0430\u043b\u044e\u0442, \u0442\u0430\u043c\u043e\u0436\u0435\u043d\u043d\u044b\u0435 \u0438 \u0441\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0435 \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u0438!");
		
		return def;
	}
	
	/**
	 * Same lookup as in RecomputeCostsByCurrencyDate: it returns null unless exactly one record
	 * matches the code on the date.
	 */
	private static Instance findExt(Context ctx, String alpha3, Date date)
		throws Exception{
		Type curr = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
		Instance ins = curr.newInstance();
		Util.set(ins, alpha3, "code");
		Util.set(ins, date, "onDate");
		Util.set(ins, date, "offDate");
		Collection<Instance> col = ((PredictableType)curr).filterByExample("OnOff", ins).getInstances();
		if(col.size() == 1){
			return col.iterator().next();
		}
		return null;
	}
}
