/*
 * Derives a ware's customs value in national currency and its statistical value in US dollars from
 * the invoice cost and the declaration's exchange rates. control refreshes the session form from
 * the request parameters and delegates to compute. compute can also be called directly with any
 * Form whose instance is a ware linked to a declaration. Results are written to the ware and also
 * returned as a Choice for the page.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Compute45Control implements Control {

	@SuppressWarnings("static-access")
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		return compute(form);
	}

	public static JSONDefinition compute(Form form) {
		JSONDefinition def = new JSONDefinition();
		Instance ware = form.getInstance();
		/** декларация */
		Instance dec = (Instance)Util.get(ware, "declaration");
		
		/** инвойсная стоимость товара */
		Double invoice = (Double)Util.get(ware, "invoiceCost");
		// Each guard stops silently on null or zero, leaving the ware untouched and the definition
		// empty.
		if(null!=invoice && invoice.doubleValue() != 0){
			/** знаменатель курса валюты */
			Integer ratio = (Integer)Util.get(dec, "currencyRatio");
			if(null!=ratio && ratio!=0){
				/** курс валюты */
				Double rate = (Double)Util.get(dec, "currencyExchange.currency");
				if(null!=rate && rate.doubleValue() != 0){
					// Rates and the invoice cost go through their string form, so BigDecimal gets
					// the printed decimal and not the binary double. Example: rate 75.5, ratio 100
					// and invoice 2000 give 75.5 / 100 * 2000 = 1510.
					BigDecimal res = new BigDecimal(rate+"");
					res = MathUtil.divideAsIs(res, new BigDecimal(ratio+""));
					res = res.multiply(new BigDecimal(invoice+""));
					res = res.setScale(0,BigDecimal.ROUND_HALF_UP);//Округляем до целого
					Choice ch = new Choice(); 
					ch.add("customCost", "", res, 0);
					def.addChoice(ch);
					
					Util.set(ware,new Double(res.doubleValue()), "customCost");
					
					/** курс доллара США */
					Double curUSD = (Double)Util.get(dec, "currencyExchangeUSD.currency");
					if(null!=curUSD && curUSD.doubleValue() != 0){
						// The statistical value is the rounded customs value divided by the USD
						// rate at scale 0, for example 1510 / 75.5 = 20.
						res = MathUtil.divide(res, new BigDecimal(curUSD+""), 0);
						ch.add("statisticCost", "", res, 0);
						Util.set(ware, new Double(res.doubleValue()), "statisticCost");
						// store runs only inside the USD branch, after both values are set.
						ware.store();
					}
				}
			}
		}

		return def;
	}
	
}
