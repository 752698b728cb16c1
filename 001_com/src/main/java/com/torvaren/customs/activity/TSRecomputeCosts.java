package com.torvaren.customs.activity;

import com.torvaren.customs.controls.TSCompute45Control;
import com.torvaren.customs.controls.TSCompute45EPIControl;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

/**
 * Пересчитываем таможенные платежи в режиме "Рассчитать платежи"
 * 
 */
public class TSRecomputeCosts implements Activity {

	private Boolean isEpi = false;

	/**
	 * Recomputes each ware's payments, then the declaration's customCost from the currency rate.
	 */
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		Form form = (Form) ctx.getSessionObject("_form");
		Instance dec = form.getInstance();

		Instance declaration = null;
		
		// check whether it is EPI declaration
		// depending on that we may need to access 
		// currencyExchangeUSD differently
		if (Util.instanceOf(dec, "EpiAutoWareConsignment")) {
			// For EPI, currencyExchangeUSD is read from the parent declaration instead of dec.
			isEpi = true;
			// because EpiAutoWareConsignment para does not have attribute currencyExchangeUSD
			// Use instead its parent consignmenet document.
			declaration = (Instance)Util.get(dec, "declaration");   
		}
			

		// The Hibernate session is taken from the HTTP session and passed to the per-ware compute
		// controls.
		Session session = (Session) request.getSession().getAttribute(
				"hibernate_session");

		// текущий курс валюты 
		Integer ratio = (Integer) Util.get(dec, "currencyRatio");
		Double rate = (Double) Util.get(dec, "currencyExchange.currency");
		// курс USD
		Double curUSD; 
		// workaround
		curUSD = (Double) Util.get((!isEpi)?dec:declaration, "currencyExchangeUSD" +
				".currency");

		// the default currency is taken at rate 1
		if (CurrencyUtil.isDefaultCurrency((String) Util.get(dec,"currency.code"))){
			// The default currency always counts at rate 1 with ratio 1, overriding the stored
			// values.
			ratio = 1;
			rate = new Double(1.0);
		}

		// If any of ratio, rate or USD rate is missing, the method stops before any ware is
		// recomputed or anything is stored.
		if (ratio == null || rate == null || curUSD ==null) return;

		CollectionForm cf = form.getCollection("wares");

		cf.init();
		// Each ware is recomputed by the EPI or non-EPI control before customCost is derived.
		while (cf.hasNext()) {
			cf.next();
			if (!isEpi)
				TSCompute45Control.compute(ctx, session, cf);
			else
				TSCompute45EPIControl.compute(ctx, session, cf);
		}

		// пересчитываем таможенную стоимость
		
		// Общая таможенная стоиость ресчитана в true, 1-й код
		Double total = (Double) Util.get(dec,"totalCost");
		// total = (исходный код : текущий курс валюты) * общую таможенную стоимость
		if (total != null && total != 0 && rate != 0){
			
			// Values pass through strings, so BigDecimal gets the short decimal form of each
			// double. For example, rate 92.5, ratio 100 and total 200 give 0.925 * 200 = 185.00.
			BigDecimal res = new BigDecimal(rate + "");
			res = MathUtil.divideAsIs(res, new BigDecimal(ratio + ""));
			res = res.multiply(new BigDecimal(total + ""));
			res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec),
					BigDecimal.ROUND_HALF_UP);  
			
			Util.set(dec, res.doubleValue(), "customCost");	
		}
				
		// dec is stored even when customCost was not recomputed.
		dec.store();

	}

}
