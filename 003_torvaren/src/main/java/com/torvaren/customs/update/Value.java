package com.torvaren.customs.update;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Изменение (дельта) обновления классификатора: идентификатор дельты и
 * значения атрибутов в строковом виде (имя атрибута -&gt; значение),
 * которые {@link com.torvaren.customs.update.util.Builder} записывает в экземпляр.
 */
public class Value {

	/** Идентификатор дельты */
	private Long id = null;

	/** Имя атрибута -&gt; значение; заполняется читающим дельту */
	private final Map<String, String> mapping = new LinkedHashMap<String, String>();

	/**
	 * Null unless something sets it.
	 */
	public Long getId() {
		return id;
	}

	/**
	 * The live map, filled by the reader. Being a LinkedHashMap, it keeps the order in which
	 * attributes were put.
	 */
	public Map<String, String> getMapping() {
		return mapping;
	}
}
