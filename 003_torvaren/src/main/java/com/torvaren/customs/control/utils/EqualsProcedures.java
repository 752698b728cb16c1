package com.torvaren.customs.control.utils;

import com.torvaren.customs.util.Util;

import org.configurator.Instance;

/**
 * Процедуры сравнения значений атрибутов для контролей.
 */
public final class EqualsProcedures {

	private EqualsProcedures() {
	}

	/**
	 * @return true, если значение атрибута path равно хотя бы одному из values
	 */
	public static boolean isExistsAtLeastOneValue(Instance in, String path, String[] values) {
		return Util.isExistsAtLeastOneValue(in, path, values);
	}
}
