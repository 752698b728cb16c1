package com.torvaren.customs.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FilterDateFormat {

    private String       format;

    private static final char YEAR            = 'y';

    private static final char MONTH           = 'm';

    private static final char DAY             = 'd';

    public FilterDateFormat(String format) {
        this.format = format;
    }

    public String format(Date date) {
        StringBuffer b = new StringBuffer();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        int count = 0;
        char last = 0;
        char c = 0;
        for (int i = 0; i < format.length(); i++) {
            c = format.charAt(i);
            boolean det = false;
            switch (c) {
            case YEAR:
            case MONTH:
            case DAY:
                if (c == last) {
                    count++;
                    continue;
                }
                det = true;
            default:
                if (count > 0 && last != c) {
                    append(b, last, count, calendar);
                    count = 0;
                }
                if (!det) {
                    b.append(c);
                }
            }
            if (det && last != c) {
                count++;
            }
            last = c;
        }
        if (count > 0) {
            append(b, last, count, calendar);
        }
        return b.toString();
    }

    /**
     * @param b
     * @param field
     * @param count
     * @param calendar
     */
    private void append(StringBuffer b, char field, int count, Calendar calendar) {
        switch (field) {
        case YEAR:
            b.append(String.valueOf(calendar.get(Calendar.YEAR)).substring(4 - count));
            break;
        case MONTH:
            String m = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            if (m.length() == 1) {
                m = "0" + m;
            }
            b.append(m.substring(2 - count));
            break;
        case DAY:
            String d = String.valueOf(calendar.get(Calendar.DATE));
            if (d.length() == 1) {
                d = "0" + d;
            }
            b.append(d.substring(2 - count));
            break;
        }
    }
}
