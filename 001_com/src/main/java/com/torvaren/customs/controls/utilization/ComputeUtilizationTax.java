package com.torvaren.customs.controls.utilization;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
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
 * Контроль на автоматический расчет поля <code>paymentSum</code> для утилизационного сбора. <br/>
 * Требуются поля <code>basis</code>, <code>rate</code>, <code>numberDays</code> <br/>
 * Меняются поля <code>paymentSum</code>
 *
 */
public class ComputeUtilizationTax implements Control {

	/**
	 * Получение актуальных данных с формы, выполняем проверки и вычисление данных.
	 * @param ctx Тип Context.
	 * @param mapping Каркас струтса.
	 * @param request HttpServletRequest.
	 * @param response HttpServletResponse.
	 * @param param Параметры.
	 * @return JSON definition.
	 */
	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance pay = form.getInstance();
		Instance ware = (Instance)Util.get(pay, "ware");
		Instance decl = (Instance)Util.get(pay, "declaration");
		// All three fields must be filled. Otherwise paymentSum is left as is and an empty
		// definition is returned.
		if (!Util.isEmptyOrNull(pay, "basis") &&
			!Util.isEmptyOrNull(pay, "rate") &&
			!Util.isEmptyOrNull(pay, "numberDays")) {
			Double rate = (Double)Util.get(pay, "rate");
			Double basis = (Double)Util.get(pay, "basis");
			Integer numberDays = (Integer)Util.get(pay, "numberDays");
			// сумма = базис * ставка (в процентах) * количество дней / 360 / 100
			BigDecimal res = BigDecimal.valueOf(basis).multiply(
					BigDecimal.valueOf(rate)).multiply(
					BigDecimal.valueOf(numberDays)).divide(
					new BigDecimal(360*100), CurrencyUtil.getDefaultCurrencyScale(decl), BigDecimal.ROUND_HALF_UP).
					setScale(CurrencyUtil.getDefaultCurrencyScale(decl), BigDecimal.ROUND_HALF_UP);
			Double paymentSum = res.doubleValue();
			Util.set(pay, paymentSum, "paymentSum");
			// The sum is both stored on the instance and sent back as a choice for the paymentSum
			// field.
			Choice ch = new Choice();
			ch.add("paymentSum", "", paymentSum, 0);
			def.addChoice(ch);
		}
		return def;
	}
	
}
