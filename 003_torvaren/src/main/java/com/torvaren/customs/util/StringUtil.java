package com.torvaren.customs.util;

import org.apache.commons.lang.StringUtils;

/**
 * Строковые операции (обертка над commons-lang {@link StringUtils}).
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * @return true, если строка равна null или пуста (без обрезки пробелов)
	 */
	public static boolean isNullOrEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	/**
	 * Последние n символов строки; null остается null, более короткая строка
	 * возвращается целиком.
	 */
	public static String substringRight(String s, int n) {
		return StringUtils.right(s, n);
	}
}
