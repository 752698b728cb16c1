/*
 * Computes the customs cost from the declaration's total cost, exchange rate and rate scale on the
 * session form. The result is returned as a Choice for customCost and is not stored. A missing
 * applyRateDate, a missing or zero rate, or a missing or zero totalCost ends the call with an
 * empty definition.
 */
package com.torvaren.customs.controls;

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

public class Compute12Control implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		
		JSONDefinition def = new JSONDefinition();
		
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance dec=form.getInstance();
		
		//проверка обязательности поля
		if(Util.isEmptyOrNull(dec, "applyRateDate")){
			return def;
		}
		
		Date date= (Date)Util.get(dec, "applyRateDate");
		
		String currencyCode=(String)Util.get(dec, "currency.code");
		
		Instance ex=CurrencyExchange.find(ctx, currencyCode, date);
		
		Integer ratio=(Integer)Util.get(ex, "scale");
		// A missing or zero scale on the exchange record found for the currency code and date is
		// replaced by CurrencyUtil's quantity for that code and date.
		if(ratio==null || ratio==0){
			ratio= CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(currencyCode, date);
		}
		
		Double rate=(Double)Util.get(dec, "currencyExchange.currency");
		
		// A default-currency declaration uses rate 1, whatever the form's rate field holds.
		if(CurrencyUtil.isDefaultCurrency((String)Util.get(dec, "currency.code"))){
			rate=new Double(1d);
		}
		
		//Проверка наличия курса валюты
		if(rate==null || rate==0){
			return def;
		}
		
		
		Double total=(Double)Util.get(dec, "totalCost");
		
		//Проверка наличия полной таможенной стоимости
		if(total==null || total==0){
			return def;
		}
		
		// Each Double passes into BigDecimal through its decimal text. For example, rate 45.5,
		// scale 100 and total 2000 give 45.5 / 100 = 0.455 via MathUtil.divideAsIs, then times
		// 2000 = 910, then rounding half-up to the default currency scale.
		BigDecimal res=new BigDecimal(rate+"");
		res=MathUtil.divideAsIs(res, new BigDecimal(ratio+""));
		res=res.multiply(new BigDecimal(total+""));
		res=res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);
		
		Choice ch = new Choice();		
		
		ch.add("customCost", "", res, 0);
		def.addChoice(ch);		
		return def;
	}

}
