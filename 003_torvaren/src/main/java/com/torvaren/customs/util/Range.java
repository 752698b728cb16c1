package com.torvaren.customs.util;

/**
 * Диапазон байтов HTTP-заголовка Range (bytes=start-end).
 * По умолчанию - весь файл: с 0 до Integer.MAX_VALUE, конец затем
 * ограничивается длиной файла.
 */
public class Range {

	private int startValue = 0;

	private int endValue = Integer.MAX_VALUE;

	public int getStartValue() {
		return startValue;
	}

	public void setStartValue(int startValue) {
		this.startValue = startValue;
	}

	public int getEndValue() {
		return endValue;
	}

	public void setEndValue(int endValue) {
		this.endValue = endValue;
	}
}
