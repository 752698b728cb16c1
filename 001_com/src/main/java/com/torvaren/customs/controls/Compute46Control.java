/*
 * Recomputes a ware's statistical value in US dollars from its already filled customs value and
 * the declaration's USD rate, and returns it as a Choice without writing it back to the ware. A
 * missing or zero value on either side returns an empty definition.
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

public class Compute46Control implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		/** декларация */
		Instance dec = (Instance)Util.get(ware, "declaration");
		
		/** графа 45 товара */
		Double customCost = (Double)Util.get(ware, "customCost");
		
		if(null!=customCost && customCost.doubleValue() != 0){
			// new BigDecimal(double) keeps the exact binary value of customCost, and the division
			// at scale 0 then yields a whole number.
			BigDecimal res = new BigDecimal(customCost.doubleValue());
			
			/** курс доллара США */
			Double curUSD = (Double)Util.get(dec, "currencyExchangeUSD.currency");
			if(null!=curUSD && curUSD.doubleValue() != 0){
				res = MathUtil.divide(res, new BigDecimal(curUSD+""), 0);
				Choice ch = new Choice();
				ch.add("statisticCost", "", res, 0);
				def.addChoice(ch);
			}
		}
		return def;
	}
	
}
