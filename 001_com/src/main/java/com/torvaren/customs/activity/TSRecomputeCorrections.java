/*
 * Spreads the declaration's user-entered anotherCorrections over its wares in proportion to each
 * ware's invoiceCost against the declaration's totalCost. The share is written back to each ware's
 * anotherCorrections. The pass is skipped when MathUtil.isNullOrZero holds for either total, and
 * each updated ware is stored separately.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Пересчитываем вручную введеные поправки в режиме "Рассчитать платежи"
 * 
 */
public class TSRecomputeCorrections implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		Form form = (Form) ctx.getSessionObject("_form");
		Instance dec = form.getInstance();

		// Общая таможенная стоиость ресчитана в true, 1-й код
		Double total = (Double) Util.get(dec,"totalCost");
		
		// корректировка веденная пользователем
		Double totalCorr = (Double) Util.get(dec,"anotherCorrections");
		
		
		if (MathUtil.isNullOrZero(total) || MathUtil.isNullOrZero(totalCorr)) return;
		
		Collection<Instance> wares = Util.getCollection(dec, "wares");
		
		for (Instance ware : wares){
			
			Double invoiceCost = (Double)Util.get(ware, "invoiceCost");
			// Wares without an invoice cost keep their current correction.
			if (invoiceCost == null) continue;
			
			// формула = (Исходный код : таможенная стоимость) * корректировка от пользователя
			BigDecimal res = BigDecimal.valueOf(invoiceCost)
					.divide(BigDecimal.valueOf(total), MathUtil.MATH_CONTEXT)
					.multiply(BigDecimal.valueOf(totalCorr))
					.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);  					
					
			// Example: invoiceCost 250, totalCost 1000 and correction 40 give 250/1000*40 = 10,
			// rounded half-up to the default currency scale. A zero or negative share leaves the
			// ware's value unchanged.
			if (res.doubleValue()>0){
				Util.set(ware, res.doubleValue(), 
						"anotherCorrections");
				ware.store();
			}
		}
	
	}

}
