package com.torvaren.ujs.engine;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.collections.ComparatorUtils;

/**
 * Сравнение бинов по значению свойства (commons-beanutils {@link BeanComparator}):
 * строки - по правилам русского языка, прочие значения - в естественном порядке,
 * null - в начале.
 */
public class UJSBeanComparator extends BeanComparator {

	private static final long serialVersionUID = 1L;

	public UJSBeanComparator(String property) {
		super(property, ComparatorUtils.nullLowComparator(new ValueComparator()));
	}

	/** Строки - через Collator, остальное - Comparable */
	private static class ValueComparator implements Comparator<Object> {

		private final Collator collator = Collator.getInstance(new Locale("ru", "RU"));

		@SuppressWarnings("unchecked")
		public int compare(Object a, Object b) {
			if (a instanceof String && b instanceof String) {
				return collator.compare(a, b);
			}
			return ComparatorUtils.naturalComparator().compare(a, b);
		}
	}
}
