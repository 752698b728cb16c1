package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

/**
 * Активити для установки настроечных значений декларации
 *
 */
public class SetSettings implements Activity {
	/**
	 * Процессинг установки настроечных значений декларации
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
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		Form user = (Form) request.getSession().getAttribute("_user");

		SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
	}

	/**
	 * Заполнение атрибута _settings_value_ в сессии пользователя.
	 * 
	 * @param fac -
	 *            фабрика типов
	 * @param user -
	 *            пользователь, сведения которого заносятся в сессию
	 * @param request -
	 *            request of servlet
	 */
	public static void set(TypeFactory fac, Instance user, HttpServletRequest request) {
		// The number-assigning activities read this attribute back. It is replaced as a whole on
		// each call.
		request.getSession().setAttribute("_settings_value_", SetSettings.get(fac, user));
	}

	/**
	 * Инициализация маппинга настроечных значений.
	 * 
	 * @param col -
	 *            коллекция инстансов настроечных значений
	 * @return map, содержащий все настроечные данные
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map<String, String> defineMapping(Collection<Instance> col) {
		// LinkedHashMap keeps the query order. When a name repeats, the later entry overwrites the
		// earlier value, so shared entries, which are added after the user's own, win.
		Map<String, String> map = new LinkedHashMap();

		for (Instance inst : col) {
			// Names and values are taken as they are, including nulls.
			map.put(((String) Util.get(inst, "name")), ((String) Util.get(inst, "value")));
		}

		return map;
	}

	/**
	 * Получение данных настроек.
	 * 
	 * @param fac -
	 *            фабрика типов
	 * @param user -
	 *            пользователь
	 * @return map, содержащий все настроечные данные
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> get(TypeFactory fac, Instance user) {
		/** выбираем для данного пользователя все настроечные значения */
		PredictableType type = (PredictableType) fac.getType("SettingsValue");
		Instance example = type.newInstance();
		Util.set(example, user, "userID");
		Collection<Instance> col = type.filterByExample(example).getInstances();

		/** выбираем для "всех" (UUID) пользователей все настроечные данные */
		Util.set(example, "00", "kind");
		Util.set(example, "UUID", "name");
		// The example from the first query is reused and still holds the user, so userID is reset
		// to null explicitly for the second query.
		Util.set(example, null, "userID");
		Collection<Instance> colUnp = type.filterByExample("UserNullKindName", example).getInstances();
		// Shared entries are appended after the user's own, which decides which value wins in
		// defineMapping.
		col.addAll(colUnp);

		return defineMapping(col);
	}
}
