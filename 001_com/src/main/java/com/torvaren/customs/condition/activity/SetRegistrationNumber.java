package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.AbstractNumber;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.text.SimpleDateFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

/**
 * Класс присвоения регистрационного номера декларации.
 * 
 */
public class SetRegistrationNumber extends AbstractNumber implements Activity {

	/**
	 * Процессинг формирования поля регистрационный номер декларации.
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

		// The settings map is the "_settings_value_" session attribute that SetSettings.set fills.
		Form form = (Form) ctx.getSessionObject("_form");
		Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		Instance instance = form.getInstance();

		this.set(instance, map);
	}

	/**
	 * заполнение поля регистрационный номер декларации
	 * 
	 * @param instance
	 *            декларация
	 * @param map -
	 *            map содержит значения объекта настроек
	 */
	public static void set(Instance instance, Map<String, String> map) {
		// Behaves as a non-copy run, so acceptNumber and regNumber are always overwritten.
		SetRegistrationNumber.set(instance, map, false);
	}

	/**
	 * заполнение поля регистрационный номер декларации
	 * 
	 * @param instance
	 *            декларация
	 * @param map -
	 *            map содержит значения объекта настроек
	 * @param isCopy -
	 *            true, если копирование
	 */
	public static void set(Instance instance, Map<String, String> map, boolean isCopy) {
		Type type = instance.getType();
		// Stored first so that id() below is read from the stored instance.
		instance.store();

		String customerId = map.get("CUSTOMER_ID");
		String userId = map.get("USER_ID");

		// A missing CUSTOMER_ID becomes "" and a missing USER_ID becomes "0".
		customerId = (customerId == null) ? "" : customerId;
		userId = (userId == null) ? "0" : userId;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String year = sdf.format(Util.getCurrentDate());
		year = year.substring(3, 4);// последняя цифра от года
		String code = SetRegistrationNumber.getFirstSignOfType(type);

		// The parts have no separator. For example, customer "500", user "12", year digit 5,
		// annotation "Xyz" and id 42 give "500125X" followed by zeroes("42").
		Util.set(instance, customerId + userId + year + code + zeroes(Long.toString(Math.abs(instance.id()))),
				"registrationNumber");
		
		// && binds before ||. A copy fills acceptNumber only when it is null; every other run
		// overwrites it. regNumber below follows the same rule.
		if (isCopy && SetRegistrationNumber.isEmpty(instance, "acceptNumber") || !isCopy) {
			Util.set(instance, Util.truncate(instance, map.get("ALLOW_NUMBER"), "acceptNumber"), "acceptNumber");
		}
		if (isCopy && SetRegistrationNumber.isEmpty(instance, "regNumber") || !isCopy) {
			Util.set(instance, Util.truncate(instance, map.get("HELP_NUMBER"), "regNumber"), "regNumber");
		}
	}

	/**
	 * Проверка значения поля.
	 * 
	 * @param instance
	 *            - инстанс декларации
	 * @param id
	 *            - поле
	 * @return true, если пустое
	 */
	private static boolean isEmpty(Instance instance, String id) {
		// Only null counts as empty, so a copy keeps an empty string.
		if (Util.get(instance, id) == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Получение аннотации типа декларации.
	 * 
	 * @param type -
	 *            тип декларации
	 * @return аннотация декларации
	 */
	private static String getTypeDeclaration(Type type) {
		// Only the first value of the "type" annotation is used. Returns null when the annotation
		// has no values.
		String typeDecl[] = type.getAnnotation("type");
		if (typeDecl == null || typeDecl.length == 0)
			return null;
		else
			return typeDecl[0];
	}

	/**
	 * Получение первой буквы декларации.
	 * 
	 * @param type -
	 *            тип декларации
	 * @return первая буква декларации
	 */
	private static String getFirstSignOfType(Type type) {
		String t = getTypeDeclaration(type);
		return (t != null) ? t.substring(0, 1) : "";
	}
}
