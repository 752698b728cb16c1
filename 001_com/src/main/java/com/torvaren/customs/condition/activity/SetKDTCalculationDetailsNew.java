package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Активити для установки ведения сумм (сумма пошлины и НДС) при создании Сборов ДТ
 */
public class SetKDTCalculationDetailsNew implements Activity {

	/**
	 * Установка валюты ввода сумм (пошлины и НДС)
	 *
	 * @param ctx
	 * @param request
	 * @param param
	 */
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance calcDetails = form.getInstance();

		// The currency comes from the parent context's form instance, so this activity needs a
		// parent context that holds a "_form".
		Form parentForm = (Form) ctx.getParent().getSessionObject("_form");
		Instance parent = parentForm.getInstance();

		String defCurrencyCode = CurrencyUtil.getDefaultCurrencyCode(parent);

		// currency and beforeCurrency both start with the same default code. Nothing is stored
		// here.
		Util.set(calcDetails, defCurrencyCode, "currency.code");
		Util.set(calcDetails, defCurrencyCode, "beforeCurrency.code");
	}

}
