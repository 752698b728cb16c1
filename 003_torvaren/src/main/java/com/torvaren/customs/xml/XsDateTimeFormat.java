/*
 * Formats and parses only the time of day as HH:mm:ss, passing each call to one SimpleDateFormat.
 */
package com.torvaren.customs.xml;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/*
 * Формат XML Schema, каким его берет XsTimeFormat: время xs:time (HH:mm:ss).
 */
public class XsDateTimeFormat extends Format {

	private static final long serialVersionUID = 1L;

	private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");

	protected XsDateTimeFormat(boolean parseDate, boolean parseTime) {
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer sb, FieldPosition pos) {
		// The text is appended to the given buffer; for example, 14:05:09 for five past two with
		// nine seconds.
		return time.format(obj, sb, pos);
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		// On text that does not match, SimpleDateFormat returns null and sets the error index of
		// pos.
		return time.parseObject(source, pos);
	}
}
