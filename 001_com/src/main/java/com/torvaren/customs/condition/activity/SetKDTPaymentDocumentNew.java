package com.torvaren.customs.condition.activity;

import com.torvaren.customs.activity.SetPaymentDocumentUNP;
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
 * Активити для установки данных при платежном документе (сборов) на момент создания ДТ
 *
 */
public class SetKDTPaymentDocumentNew implements Activity {

	/**
	 * Установки данных (пока только валюты) в платежном документе (сборов)
	 * 
	 * @param ctx -- контекст вызова activity
	 * @param request -- request of servlet
	 * @param param -- параметры activity
	 * @throws Exception
	 */
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();

		//валюта
		String defCurrencyCode = CurrencyUtil.getDefaultCurrencyCode(Util.getCurrentDate());
		// The default currency is looked up by the current date, not from a parent instance.
		// Nothing is stored here.
		Util.set(instance, defCurrencyCode, "currency.code");
		
		// Runs after currency.code is set, with the same context, request and parameters.
		SetPaymentDocumentUNP setPaymentDocumentUNP = new SetPaymentDocumentUNP();
		setPaymentDocumentUNP.process(ctx, mapping, request, response, param);
	}

}
