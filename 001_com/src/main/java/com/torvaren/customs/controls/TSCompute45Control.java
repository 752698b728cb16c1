/*
 * Computes a ware's customs cost by converting its invoice cost into the default currency, then
 * derives a statistical cost by dividing that amount by the declaration's USD rate. Both values
 * are written back to the ware instance and also sent to the client in a Choice. The Struts entry
 * point refreshes the session form from the request, puts the request Context into a per-thread
 * slot, and delegates to compute, which reads that slot to look up an exchange rate.
 * computeDifferentWaresCurrencies does the same arithmetic, but it takes the rate for the ware's
 * own currency code instead of the declaration's stored rate.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.control.common.CheckSpecificPayments;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

/**
 * Расчет значения поля [45]: стоимость товара, пересчитанная по курсу валюты декларации
 * ({@link CurrencyExchange#find(Context, String, Date)}), и статистическая стоимость в долларах США.
 */
public class TSCompute45Control implements Control {
	
	/**
	 * Контекст для поиска курса валюты (свой у каждого запроса)
	 */
	public static final ThreadLocal<Context> ctx = new ThreadLocal<Context>();
	
	/**
	 * The form must take the submitted parameters before compute reads the ware instance. The
	 * Context must be in the thread slot before compute runs, or compute skips the rate lookup and
	 * the scale division.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		TSCompute45Control.ctx.set(ctx);		
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		return TSCompute45Control.compute(session, form);
	}

	/**
	 * Sets the thread slot first so the two-argument compute performs the exchange-rate lookup;
	 * the slot keeps this Context for the thread after returning.
	 */
	public static JSONDefinition compute(Context ctx, Session session, Form form){
		TSCompute45Control.ctx.set(ctx);
		return compute(session, form);
	}
	
	/**
	 * An early return yields an empty definition and leaves the ware untouched. This happens when
	 * the invoice cost is missing or zero, when the declaration has no currency, or when a
	 * non-default currency lacks a ratio or a stored rate.
	 */
	public static JSONDefinition compute(Session session, Form form){
		JSONDefinition def = new JSONDefinition();
		
		Instance	ware     = form.getInstance();
		Instance	decl     = (Instance) Util.get(ware, "declaration");
		Date	date     = (Date) Util.get(decl, "declarationDate");
		String	code     = (String) Util.get(ware, "currencyCode.code");
		Double 	invoice  = (Double) Util.get(ware, "invoiceCost"); 
		
		if (invoice == null || invoice == 0){
			return def;
		}		
		
		Instance dec = (Instance) Util.get(ware, "declaration");
		
		String currencyCode = (String)Util.get(dec, "currency.alpha3");
		if(currencyCode == null || currencyCode.length() == 0){
			return def;
		}
		// When the ware has no currency code of its own, the declaration's currency code is used
		// for the lookup.
		if(code == null){
			code = (String)Util.get(dec, "currency.code");
		}
		
		Integer ratio = (Integer)Util.get(dec, "currencyRatio");
		
		// For the default currency, ratio and rate are forced to 1, so missing values there never
		// stop the computation.
		if (CurrencyUtil.isDefaultCurrency(currencyCode)){
			ratio = 1;
		}else if(ratio == null || ratio == 0){
			return def;
		}
		
		Double rate = (Double)Util.get(dec, "currencyExchange.currency");
			
		if (CurrencyUtil.isDefaultCurrency(currencyCode)){
			rate = new Double(1);
		}else if(rate == null || rate == 0){
			return def;
		}
		
		BigDecimal res = new BigDecimal(rate + "");		
		// Without a Context in the slot, the stored declaration rate is used as is, without being
		// divided by the scale.
		if(ctx.get() != null){
				Instance ex = CurrencyExchange.find(ctx.get(), code, date);
				// If no rate exists for the code and date, customCost is cleared and stored, and
				// the client receives an empty customCost choice. The warning message is added
				// only for a three-character code.
				if(ex == null){
					Util.set(ware, null, "customCost");
					ware.store();
					Choice ch = new Choice();
					ch.add("customCost", "", "", 0);
					def.addChoice(ch);
					
					if(code != null && code.length() == 3){
						def.addMessage("Не указан курс для выбранной валюты. Таможенная стоимость не может быть рассчитана.");
					}
					return def;
				}
	
			Integer scale = (Integer)Util.get(ex, "scale");
			// A missing or zero scale falls back to the quantity looked up by code and date.
			if(scale == null || scale == 0){
				scale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(code, date);
			}
			// Turns the rate into a per-unit rate. For example, rate 92.5 with scale 100 gives
			// 0.925, which times an invoice of 200 gives 185, rounded half-up to the declaration's
			// default-currency scale.
			res = MathUtil.divideAsIs(res, new BigDecimal(scale + ""));			
		}
		res = res.multiply(new BigDecimal(invoice + ""));
		res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);
		
		Choice ch = new Choice();
		def.addChoice(ch);
		
		// customCost is filled only when this check passes and is cleared otherwise, but
		// statisticCost is still derived from res either way.
		boolean needG45 = CheckSpecificPayments.check(session, ware);
		if(needG45){
			ch.add("customCost", "", res, 0);			
			Util.set(ware, new Double(res.doubleValue()), "customCost");
		}else{
			Util.set(ware, null, "customCost");
		}
		
		Double curUSD = (Double)Util.get(dec, "currencyExchangeUSD.currency");
		// Without a USD rate, the method returns before calling store, so the customCost change
		// above is not persisted here.
		if(curUSD == null || curUSD == 0){
			return def;
		}		
		
		// For example, 185 divided by a USD rate of 80 is 2.3125, which gives 2.31 at two
		// decimals.
		res = MathUtil.divide(res, new BigDecimal(curUSD + ""), 2);
		ch.add("statisticCost", "", res, 0);
		Util.set(ware, new Double(res.doubleValue()), "statisticCost");

		// Copies the declaration currency's alpha3 code onto the ware's currency.
		Util.set(ware, currencyCode, "currencyCode.alpha3");

		ware.store();
		return def;
	}
	
	
	/**
	 * Пересчёт таможенной стоимости товара по валюте, указанной в товаре
	 * @param session Коннект к Hibernate
	 * @see Session
	 * @param ctx Контекст для поиска курса валюты
	 * @param form Форма Товар
	 * @return Обновлённое сообщение
	 * @see JSONDefinition
	 */
	public static JSONDefinition computeDifferentWaresCurrencies(Session session, Context ctx, Form form)
	{
		
		// Unlike compute, the rate always comes from CurrencyExchange.find for the ware's own code
		// and the declaration date, and it is always divided by the scale. The currency code is
		// not copied back to the ware.
		JSONDefinition def = new JSONDefinition();
		Instance	ware         = form.getInstance();
		Instance	dec			 = (Instance) Util.get(ware, "declaration");
		String		currencyCode = (String) Util.get(ware, "currencyCode.code");
		
		if (currencyCode == null || currencyCode.length() == 0) 
			return def;
		
		Double 	invoice  = (Double) Util.get(ware, "invoiceCost"); 		
		if (invoice == null || invoice == 0) 
			return def;
		
		Integer ratio = (Integer)Util.get(dec, "currencyRatio");		
		if (CurrencyUtil.isDefaultCurrency(currencyCode)) 
			ratio = 1;		
		
		if (ratio == null || ratio == 0) 
			return def;

		Instance currencyEx = CurrencyExchange.find(ctx, currencyCode, (Date)Util.get(dec, "declarationDate"));		
		Double rate = (Double)Util.get(currencyEx, "currency");			
		if (CurrencyUtil.isDefaultCurrency(currencyCode)) 
			rate = new Double(1);	
		
		if (rate == null || rate == 0) 
			return def;
				
		Integer scale = (Integer)Util.get(currencyEx, "scale");
		if(scale == null || scale == 0)
			scale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(currencyCode, (Date)Util.get(dec, "declarationDate"));
		
		BigDecimal res = new BigDecimal(rate + "");		
		res = MathUtil.divideAsIs(res, new BigDecimal(scale + ""));
		res = res.multiply(new BigDecimal(invoice + ""));
		res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);
		
		Choice ch = new Choice();
		def.addChoice(ch);
		
		boolean needG45 = CheckSpecificPayments.check(session, ware);
		if(needG45){
			ch.add("customCost", "", res, 0);			
			Util.set(ware, new Double(res.doubleValue()), "customCost");
		}else{
			Util.set(ware, null, "customCost");
		}
		
		Double curUSD = (Double)Util.get(dec, "currencyExchangeUSD.currency");
		// As in compute, a missing or zero USD rate returns before store, leaving the customCost
		// change unpersisted.
		if(curUSD == null || curUSD == 0) 
			return def;
		
		res = MathUtil.divide(res, new BigDecimal(curUSD + ""), 2);
		ch.add("statisticCost", "", res, 0);
		Util.set(ware, new Double(res.doubleValue()), "statisticCost");		
		ware.store();
		
		return def;
	}
}
