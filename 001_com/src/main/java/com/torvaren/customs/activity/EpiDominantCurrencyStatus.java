package com.torvaren.customs.activity;

import com.torvaren.customs.controls.CurrencyExchange;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * здесь узнаем статус декларации по пересчету в доминирующую валюту результат
 * вывода: 1, 2, 3
 * 
 * результат вывода размещается в session (dominantCurrencyStatus)
 * 
 */
public class EpiDominantCurrencyStatus implements Activity {

	private Boolean isWare = false;

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		// Request parameters are applied to the form first, so values just entered are the ones
		// checked.
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);

		String result = "";

		Instance in = form.getInstance(); // товарная партия или товар
		Instance wareConsignment = in;
		// For a ware form, the status covers all wares of its consignment, not only this one.
		if (Util.instanceOf(in, "EpiDefaultedWare")) {
			isWare = true;
			wareConsignment = (Instance) Util.get(in,
					"wareConsignment");
		}

		Date declarationDate = (Date) Util.get((Instance) Util.get(
				wareConsignment, "declaration"),
				"declarationDate"); // дата декларации

		// set of wares
		Collection<Instance> waresCheck = (Collection<Instance>) Util.get(
				wareConsignment, "wares");

		result = getStatus(ctx, waresCheck, declarationDate);
		// The status is read back from the session object "dominantCurrencyStatus".
		ctx.putSessionObject("dominantCurrencyStatus", result.toString());

		System.out.println(result);
	}

	/**
	 * 
	 * @param ctx
	 * @param wares
	 * @param date
	 * @return
	 */
	private String getStatus(Context ctx, Collection<Instance> wares,
			Date date) {
		/*
		 * 1. цена или валюта не заданы 2. курс валюты не найден 3. все ок
		 */

		for (Instance ware : wares) {
			// Stops at the first failing ware, so a "1" on an earlier ware hides a "2" on a later
			// one. An empty ware set gives "3".
			if (Util.get(ware, "invoiceCost") == null
					|| Util.get(ware, "currencyCode.code") == null) { // если
																		// цена
																		// или
																		// валюта
																		// не
																		// заданы
				return "1"; // статус = 1
			}

			/*
			 * вот здесь будем искать курс
			 */
			String code = (String) Util.get(ware, "currencyCode.code"); // код
																		// валюты
			Instance curr = CurrencyExchange.find(ctx, code, date); // находим
																	// курс
																	// валюты
			if (curr == null || Util.get(curr, "currency") == null) {
				return "2"; // статус = 2
			}
		}

		return "3";
	}

}
