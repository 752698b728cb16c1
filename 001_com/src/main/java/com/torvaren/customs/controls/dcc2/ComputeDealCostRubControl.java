/*
 * Computes a ware's foreign-trade deal price in roubles from its invoice price, the declaration
 * currency rate and the currency ratio. This happens only for valuation methods where Iz.is236
 * holds. The rounded result is saved on the ware, returned as a choice and put into the request
 * parameters under the form prefix.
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
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Вычисляет поле: Цена внешней торговой сделки в рублях
 * 
 *
 */
public class ComputeDealCostRubControl implements Control{
	
	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Iz.process(ctx);// здесь очищаем поля, не нужные для выбранного метода оценки
		JSONDefinition def = new JSONDefinition();
		// For other methods, Iz.process has just cleared the deal fields, so an empty definition
		// is returned and the form is not updated from the parameters.
		if (!Iz.is236(ctx)){
			return def;
		}
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		Double invoice = (Double) Util.get(ware, "dealCost");
		invoice = (invoice == null) ? new Double(0) : invoice;
		Instance dec = (Instance) Util.get(ware, "declaration");
		Double rate = (Double) Util.get(dec, "currencyRate.currency");
		// A missing rate becomes 0, so the result is then 0 rather than an error.
		rate = (rate == null) ? new Double(0) : rate;
		Short ratio = (Short) Util.get(dec, "currencyRatio");
		if (ratio==null||ratio==0){
			ratio = 1;
			Util.set(dec, (short) 1, "currencyRatio");
		}
		// The result is rate × dealCost / ratio, rounded half-up to whole roubles; for example,
		// 75.5 × 200 / 1 = 15100, and 75.55 × 3 / 10 = 22.665, which rounds to 23.
		BigDecimal res = BigDecimal.valueOf(rate).multiply(BigDecimal.valueOf(invoice)).divide(BigDecimal.valueOf(ratio), MathUtil.MATH_CONTEXT).setScale(0, BigDecimal.ROUND_HALF_UP);
		Choice ch = new Choice();
		ch.add("dealCostRub", "", res, 0);
		def.addChoice(ch);
		Double cost = res.doubleValue();
		Util.set(ware, cost, "dealCostRub");
		String prefix = (form.getPrefix()==null||form.getPrefix().length()==0) ? "" : form.getPrefix() + ".";
		param.put(prefix + "dealCostRub", Format.c(cost));
		return def;	
	}
	
	
}
