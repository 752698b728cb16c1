package com.torvaren.customs.util;

import java.util.UUID;

/**
 * Генератор уникального ключа декларации (uniqueKey).
 */
public class UUIDKey {

	/**
	 * @return случайный UUID из 32 шестнадцатеричных символов без дефисов
	 *         (верхний регистр); вызывающие режут его по позициям 8-4-4-4-12
	 *         и берут последние 12 символов как исходящий номер
	 */
	public Object generateKey() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
