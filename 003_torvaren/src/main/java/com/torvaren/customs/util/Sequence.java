/*
 * Wraps a string as a CharSequence and stores null as empty text, so length and charAt never see
 * null.
 */
package com.torvaren.customs.util;

/**
 * Строка в виде {@link CharSequence} (для String.replace(CharSequence, CharSequence)).
 */
public class Sequence implements CharSequence {

	private final String value;

	public Sequence(String value) {
		this.value = value == null ? "" : value;
	}

	public int length() {
		return value.length();
	}

	public char charAt(int index) {
		return value.charAt(index);
	}

	public CharSequence subSequence(int start, int end) {
		// The cut text is wrapped again, so subSequence returns another Sequence.
		return new Sequence(value.substring(start, end));
	}

	@Override
	public String toString() {
		return value;
	}
}
