/*
 * Adds the deal cost total and the additional cost total into customsCostRub through the inherited
 * summing control, then converts that rouble total into the declaration currency. The converted
 * value is stored on the ware and added as a choice next to the parent's result. It is also
 * written into the request parameters under the form's prefix. Nothing is converted when the rate
 * is missing or zero.
 */
package com.torvaren.customs.controls.dcc2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.dcc1.ComputeSumControl;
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
 * Вычисляет поля: Общая сумма таможенной стоимости в рублях и в валюте
 * 
 *
 */
public class ComputeCustomsCostRubControl extends ComputeSumControl implements Control{
	
	/**
	 * Ware fields whose values the parent control combines into the property named by
	 * getPropertyOfSum.
	 */
	protected static final String[] sumProperties = new String[] {
	"sumDealCost", "totalVCost"};

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Iz.process(ctx);// здесь очищаем поля, не нужные для выбранного метода оценки
		// The parent call runs before customsCostRub is read, so the conversion uses whatever
		// value the parent left on the ware.
		JSONDefinition def = super.control(ctx, mapping, request, response, param);
		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();
		Double d = (Double) Util.get(ware, "customsCostRub");
		BigDecimal customsCostRub = new BigDecimal(((d == null) ? new Double(0) : d));
		Instance dec = (Instance) Util.get(ware, "declaration");
		d = (Double) Util.get(dec, "currencyRate.currency");
		// With no rate, the parent's definition is returned unchanged and customsCostCurrency
		// keeps its previous value.
		if (d==null||d==0){
			return def;
		}
		Short ratio = (Short) Util.get(dec, "currencyRatio");
		if (ratio==null||ratio==0){
			ratio = 1;
			Util.set(dec, new Short((short) 1), "currencyRatio");
		}
		BigDecimal rate = new BigDecimal(d);
		// The formula is sum × ratio / rate, rounded to 2 decimals by MathUtil.divide; for
		// example, 1500 × 1 / 50 = 30.00.
		BigDecimal res = MathUtil.divide(customsCostRub.multiply(new BigDecimal(ratio)),rate, 2);
		Choice ch = new Choice();
		ch.add("customsCostCurrency", "", res, 0);
		def.addChoice(ch);
		Double cost = new Double(res.doubleValue());
		Util.set(ware, cost, "customsCostCurrency");
		// An empty or null prefix gives bare parameter names, while a prefix "w" gives
		// "w.customsCostCurrency".
		String prefix = (form.getPrefix()==null||form.getPrefix().length()==0) ? "" : form.getPrefix() + ".";
		param.put(prefix + "customsCostCurrency", Format.c(cost));
		return def;	
	}

	@Override
	protected String getPropertyOfSum() {
		return "customsCostRub";
	}

	@Override
	protected String[] getSumProperties() {
		return sumProperties;
	}
}
