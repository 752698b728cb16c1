/*
 * Recomputes a ware's total customs value in the declaration currency from its rouble value, after
 * clearing the fields that the chosen valuation method does not use. The request entry point
 * refreshes the session form from the request parameters. It then passes the form's instance to
 * the two-argument overload, which writes the result back to the ware and adds it as a choice to
 * the returned definition.
 */
package com.torvaren.customs.controls.dcc2;

import com.torvaren.customs.controls.Control;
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

/**
 * Вычисляет поле: Общая сумма таможенной стоимости в валюте
 * 
 *
 */
public class ComputeCustomsCostCurrencyControl implements Control{
	
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Iz.process(ctx);// здесь очищаем поля, не нужные для выбранного метода оценки
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		
		control(ware,def);
		return def;	
	}
	
	/**
	 * Example of the formula: customsCostRub 1000, currency rate 75 and ratio 100 give 1000 × 100
	 * / 75 = 1333.33, kept to 2 decimals by MathUtil.divide.
	 */
	public void control(Instance ware,JSONDefinition def){
		BigDecimal res = null;
		Choice ch = new Choice();
		Double customsCostRub = (Double) Util.get(ware, "customsCostRub");
		customsCostRub = (customsCostRub == null) ? new Double(0) : customsCostRub;
		Instance dec = (Instance) Util.get(ware, "declaration");
		Double currency = (Double) Util.get(ware, "declaration.currencyRate.currency");
		// A missing or zero rate would mean dividing by zero, so the rate and the result are both
		// stored as 0 and the method returns early with a 0 choice.
		if (currency==null||currency==0){
			Util.set(dec, new Double(0), "currencyRate.currency");
			Util.set(ware, new Double(0), "customsCostCurrency");
			ch.add("customsCostCurrency", "", 0, 0);
			def.addChoice(ch);
			return;
		}
		Short ratio = (Short) Util.get(ware, "declaration.currencyRatio");
		// A missing or zero ratio is treated as 1 and saved back to the declaration, so later
		// reads of the ratio see the same value.
		if (ratio==null||ratio==0){
			ratio = 1;
			Util.set(dec, (short) 1, "currencyRatio");
		}
		BigDecimal rate = new BigDecimal(currency);
		res = MathUtil.divide(new BigDecimal(customsCostRub).multiply(new BigDecimal(ratio)),rate, 2);
		Util.set(ware, new Double(res.doubleValue()), "customsCostCurrency");
		ch.add("customsCostCurrency", "", res, 0);
		def.addChoice(ch);
		return;
	}
}
