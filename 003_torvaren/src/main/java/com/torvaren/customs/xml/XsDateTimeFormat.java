package com.torvaren.customs.xml;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/*
 * Формат XML Schema для xs:dateTime, xs:date и xs:time:
 * [-]yyyy-MM-dd, HH:mm:ss[.SSS] и вместе через 'T', с необязательной
 * зоной 'Z' или (+|-)hh:mm.
 * Форматирует Calendar или Date, разбирает в Calendar (зона из строки,
 * без зоны - зона по умолчанию; для одного времени дата 1970-01-01).
 */
public class XsDateTimeFormat extends Format {

	private static final long serialVersionUID = 1L;

	private final boolean parseDate;

	private final boolean parseTime;

	protected XsDateTimeFormat(boolean parseDate, boolean parseTime) {
		if (!parseDate && !parseTime) {
			throw new IllegalArgumentException("Date, time or both must be used");
		}
		this.parseDate = parseDate;
		this.parseTime = parseTime;
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer sb, FieldPosition pos) {
		Calendar cal;
		if (obj instanceof Calendar) {
			cal = (Calendar) obj;
		} else if (obj instanceof Date) {
			cal = Calendar.getInstance();
			cal.setTime((Date) obj);
		} else {
			throw new IllegalArgumentException("Calendar or Date expected: " + obj);
		}
		pos.setBeginIndex(sb.length());
		if (parseDate) {
			if (cal.get(Calendar.ERA) == GregorianCalendar.BC) {
				sb.append('-');
			}
			append(sb, cal.get(Calendar.YEAR), 4);
			sb.append('-');
			append(sb, cal.get(Calendar.MONTH) + 1, 2);
			sb.append('-');
			append(sb, cal.get(Calendar.DAY_OF_MONTH), 2);
			if (parseTime) {
				sb.append('T');
			}
		}
		if (parseTime) {
			append(sb, cal.get(Calendar.HOUR_OF_DAY), 2);
			sb.append(':');
			append(sb, cal.get(Calendar.MINUTE), 2);
			sb.append(':');
			append(sb, cal.get(Calendar.SECOND), 2);
			int millis = cal.get(Calendar.MILLISECOND);
			if (millis != 0) {
				sb.append('.');
				append(sb, millis, 3);
			}
		}
		int minutes = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
		if (minutes == 0) {
			sb.append('Z');
		} else {
			sb.append(minutes < 0 ? '-' : '+');
			minutes = Math.abs(minutes);
			append(sb, minutes / 60, 2);
			sb.append(':');
			append(sb, minutes % 60, 2);
		}
		pos.setEndIndex(sb.length());
		return sb;
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		int[] idx = new int[] { pos.getIndex() };
		int year = 1970, month = 1, day = 1, hour = 0, minute = 0, second = 0, millis = 0;
		boolean bc = false;

		if (parseDate) {
			if (idx[0] < source.length() && source.charAt(idx[0]) == '-') {
				bc = true;
				idx[0]++;
			}
			year = digits(source, idx, 4, 9);
			if (year <= 0 || !expect(source, idx, '-')) {
				return error(pos, idx[0]);
			}
			month = digits(source, idx, 2, 2);
			if (month < 1 || month > 12 || !expect(source, idx, '-')) {
				return error(pos, idx[0]);
			}
			day = digits(source, idx, 2, 2);
			if (day < 1 || day > 31) {
				return error(pos, idx[0]);
			}
			if (parseTime && !expect(source, idx, 'T')) {
				return error(pos, idx[0]);
			}
		}
		if (parseTime) {
			hour = digits(source, idx, 2, 2);
			if (hour < 0 || hour > 24 || !expect(source, idx, ':')) {
				return error(pos, idx[0]);
			}
			minute = digits(source, idx, 2, 2);
			if (minute < 0 || minute > 59 || !expect(source, idx, ':')) {
				return error(pos, idx[0]);
			}
			second = digits(source, idx, 2, 2);
			if (second < 0 || second > 59) {
				return error(pos, idx[0]);
			}
			if (expect(source, idx, '.')) {
				int start = idx[0];
				while (idx[0] < source.length() && isDigit(source.charAt(idx[0]))) {
					idx[0]++;
				}
				if (idx[0] == start) {
					return error(pos, idx[0]);
				}
				// миллисекунды: первые три цифры дробной части
				String fraction = (source.substring(start, idx[0]) + "00").substring(0, 3);
				millis = Integer.parseInt(fraction);
			}
			if (hour == 24 && (minute != 0 || second != 0 || millis != 0)) {
				return error(pos, idx[0]);
			}
		}

		TimeZone zone = TimeZone.getDefault();
		if (expect(source, idx, 'Z')) {
			zone = TimeZone.getTimeZone("GMT");
		} else if (idx[0] < source.length() && (source.charAt(idx[0]) == '+' || source.charAt(idx[0]) == '-')) {
			char sign = source.charAt(idx[0]++);
			int zh = digits(source, idx, 2, 2);
			if (zh < 0 || zh > 14 || !expect(source, idx, ':')) {
				return error(pos, idx[0]);
			}
			int zm = digits(source, idx, 2, 2);
			if (zm < 0 || zm > 59) {
				return error(pos, idx[0]);
			}
			zone = TimeZone.getTimeZone("GMT" + sign + (zh < 10 ? "0" : "") + zh + ":" + (zm < 10 ? "0" : "") + zm);
		}

		Calendar cal = new GregorianCalendar(zone);
		cal.clear();
		cal.setLenient(false);
		cal.set(Calendar.ERA, bc ? GregorianCalendar.BC : GregorianCalendar.AD);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, hour == 24 ? 0 : hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, millis);
		try {
			// проверка полей (например, 30 февраля)
			cal.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			return error(pos, pos.getIndex());
		}
		cal.setLenient(true);
		if (hour == 24 && parseDate) {
			// 24:00:00 - конец дня, то есть начало следующего
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		pos.setIndex(idx[0]);
		return cal;
	}

	/** Число из min..max цифр с позиции idx[0]; -1, если цифр меньше min */
	private static int digits(String s, int[] idx, int min, int max) {
		int start = idx[0];
		long value = 0;
		while (idx[0] < s.length() && idx[0] - start < max && isDigit(s.charAt(idx[0]))) {
			value = value * 10 + (s.charAt(idx[0]++) - '0');
			if (value > Integer.MAX_VALUE) {
				return -1;
			}
		}
		return idx[0] - start < min ? -1 : (int) value;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean expect(String s, int[] idx, char c) {
		if (idx[0] < s.length() && s.charAt(idx[0]) == c) {
			idx[0]++;
			return true;
		}
		return false;
	}

	private static Object error(ParsePosition pos, int index) {
		pos.setErrorIndex(index);
		return null;
	}

	private static void append(StringBuffer sb, int value, int width) {
		String s = Integer.toString(value);
		for (int i = s.length(); i < width; i++) {
			sb.append('0');
		}
		sb.append(s);
	}
}
