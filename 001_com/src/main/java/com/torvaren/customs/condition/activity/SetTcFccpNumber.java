package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.AbstractNumber;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Активити присваивает внутренний номер (tcfccpInternalNumber).
 * 
 */
public class SetTcFccpNumber extends AbstractNumber implements Activity {

	/**
	 * Процессинг активити: сохранение инстанса формы
	 * 
	 * @param ctx -
	 *            контекст вызова activity
	 * @param mapping -
	 *            struts mapping
	 * @param request -
	 *            request of servlet
	 * @param response -
	 *            response of servlet
	 * @param param -
	 *            параметры activity
	 */
	@SuppressWarnings("unchecked")
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();
		// Stored before the number is built, so id() in set reads the stored instance.
		// tcfccpInternalNumber is assigned after this store and is not stored here.
		instance.store();
		Instance userInstance = ((Form) request.getSession().getAttribute("_user")).getInstance();
		Collection<Instance> col = (Collection<Instance>) Util.get(userInstance, "values");

		// Without a "values" collection on the session user, no number is assigned, but the
		// instance has already been stored.
		if (col == null) {
			return;
		}

		Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		set(instance, map);
	}

	/**
	 * Присвоение номера первому полю номера - <code>tcfccpInternalNumber</code>
	 * 
	 * @param instance
	 * @param map
	 */
	public static void set(Instance instance, Map<String, String> map) {
		// Uses the same format and "К11" as SetFccpNumber but writes tcfccpInternalNumber. For
		// example, customer "500", digit 5 and id 42 give "500/5К11" followed by zeroes("42"). A
		// missing CUSTOMER_ID leaves only "/". The map must not be null.
		String customerId = (String) map.get("CUSTOMER_ID");
		if (customerId == null)
			customerId = "";
		customerId = customerId + "/";
		String operator = "К11";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String year = sdf.format(Util.getCurrentDate());
		year = year.substring(3, 4);// последняя цифра от года
		Util.set(instance, customerId + year + operator + zeroes(Long.toString(Math.abs(instance.id()))),
				"tcfccpInternalNumber");
	}
}
