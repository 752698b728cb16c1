package com.torvaren.customs.util;

import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

/**
 * Настройки пользователя: строки типа конфигуратора SettingsValue
 * (name, value, description, kind, userID).
 * <p>Значения текущего пользователя читаются из карты сессии
 * <code>_settings_value_</code>, которую заполняет {@link SetSettings} при входе и
 * после сохранения настроек; если карты нет, она загружается здесь же.
 * Запись идет в базу и сразу в эту карту.
 * <p>Виды строк (kind): "0" - для неавторизованных, "1" - общие (администратор),
 * "2" - свои настройки пользователя (показывает ShowSettings), "3" - права,
 * назначенные пользователю администратором (SaveUser), пользователю не показываются.
 */
public class Settings {

	private static final String TYPE = "SettingsValue";

	private static final String SESSION_MAP = "_settings_value_";

	/** Настройка, которую пользователь меняет сам */
	private static final String KIND_USER = "2";

	/** Значение, назначенное пользователю администратором */
	private static final String KIND_ASSIGNED = "3";

	private final TypeFactory factory;

	private final Instance user;

	private final HttpSession session;

	private Settings(TypeFactory factory, Instance user, HttpSession session) {
		this.factory = factory;
		this.user = user;
		this.session = session;
	}

	/**
	 * Настройки пользователя сессии контекста (атрибут сессии _user).
	 * 
	 * @throws IllegalStateException если пользователь не вошел в систему
	 */
	public static Settings getInstance(Context ctx) {
		HttpSession session = ctx.getSession();
		Form form = session == null ? null : (Form) session.getAttribute("_user");
		if (form == null || form.getInstance() == null) {
			throw new IllegalStateException("Пользователь не определен: настройки недоступны.");
		}
		return new Settings(ctx.getTypeFactory(), form.getInstance(), session);
	}

	/**
	 * @return значение настройки текущего пользователя или null, если ее нет
	 */
	public String getValue(String key) {
		return getMap().get(key);
	}

	/**
	 * Сохраняет собственную настройку текущего пользователя (создает ее, если нет).
	 */
	public void setValue(String key, String value, String description) {
		store(user, key, value, description, KIND_USER);
	}

	/**
	 * Сохраняет значение, назначенное пользователю user (права пользователя
	 * при сохранении его администратором).
	 */
	public void setValue(Instance user, String key, String value, String description) {
		store(user, key, value, description, KIND_ASSIGNED);
	}

	private void store(Instance owner, String key, String value, String description, String kind) {
		PredictableType type = (PredictableType) factory.getType(TYPE);
		Instance row = find(type, owner, key);
		if (row == null) {
			row = type.newInstance();
			Util.set(row, key, "name");
			Util.set(row, kind, "kind");
			Util.set(row, owner, "userID");
			Collection<Instance> values = Util.get(owner, "values");
			if (values != null) {
				values.add(row);
			}
		}
		Util.set(row, value, "value");
		Util.set(row, description, "description");
		row.store();

		if (isCurrentUser(owner)) {
			getMap().put(key, value);
		}
	}

	/** Строка настройки key пользователя owner (предикат User: userID, name) */
	private Instance find(PredictableType type, Instance owner, String key) {
		Instance example = type.newInstance();
		Util.set(example, key, "name");
		Util.set(example, owner, "userID");
		Iterator<Instance> it = type.filterByExample("User", example).getInstances().iterator();
		return it.hasNext() ? it.next() : null;
	}

	private boolean isCurrentUser(Instance owner) {
		return owner == user || (owner != null && owner.id() != null && owner.id().equals(user.id()));
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> getMap() {
		Map<String, String> map = (Map<String, String>) session.getAttribute(SESSION_MAP);
		if (map == null) {
			map = SetSettings.get(factory, user);
			session.setAttribute(SESSION_MAP, map);
		}
		return map;
	}
}
