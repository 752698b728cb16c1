package com.torvaren.customs.util;

import com.torvaren.ujs.engine.tag.Format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public final class DateUtil {

    private final static Logger LOG = Logger.getLogger(DateUtil.class);

    private DateUtil() {
    }

    public static Date getDateFromRegNumber(String regNumber) {
        if (regNumber != null && regNumber.length() == 20) {
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
            try {
                return sdf.parse(regNumber.substring(6, 6 + 6));
            } catch (ParseException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Derives date and time from given string.
     * The string should be in following format: "yyyy-MM-dd HH:mm:ss.SSS".
     *
     * @param dateText
     *            String representing date and time
     * @return Date
     */
    public static Date getDateTime(String dateText) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            return sdf.parse(dateText);
        } catch (ParseException ex) {
            LOG.error("", ex);
            return null;
        }
    }

    /**
     * Sprawdza czy data po dodaniu porządnej ilości okresów jest mniejsza niż ta z którą
     * porównujemy
     * @param dateFrom data od której liczymy (teoretycznie ma być wcześniejsza)
     * @param dateTo data do której sumujemy
     * @param field stała z Calendar która definiuje rodzaj interwału (Calendar.MONTH)
     * @param amount wielkość interwału (przerwy, okresu)
     */
    public static boolean isMoreThen(String dateFrom, String dateTo, int field, int amount) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime((Date) Format.b(Date.class, dateFrom));
        cal.add(field, amount);
        if (cal.getTime().before((Date) Format.b(Date.class, dateTo))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the current date (GMT+3) shifted by the given number of days, without time.
     */
    public static Date getDateBeforeCurrent(int amount) {
        try {
            TimeZone tz = TimeZone.getTimeZone("GMT+3:00");
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            format.setTimeZone(tz);
            Calendar cal = new GregorianCalendar(tz);
            cal.add(Calendar.DAY_OF_MONTH, amount);
            String str = format.format(cal.getTime());
            format.setTimeZone(TimeZone.getDefault());
            return format.parse(str);
        } catch (ParseException e) {
            return new Date();
        }
    }

}
