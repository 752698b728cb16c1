package com.torvaren.customs.xml;

/*
 * Формат XML-времени (только время, без даты)
 */
public class XsTimeFormat extends XsDateTimeFormat {
	public XsTimeFormat() {
		super(false, true);
	}
}
