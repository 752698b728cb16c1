package com.torvaren.customs.control.utils;

import com.torvaren.customs.util.Util;

import org.configurator.Instance;

/**
 * Процедуры проверки заполненности атрибутов для контролей.
 */
public final class IsEmptyProcedures {

	private IsEmptyProcedures() {
	}

	/**
	 * @return true, если значение атрибута path не задано или пусто
	 */
	public static boolean isEmptyOrNull(Instance in, String path) {
		return Util.isEmptyOrNull(in, path);
	}
}
