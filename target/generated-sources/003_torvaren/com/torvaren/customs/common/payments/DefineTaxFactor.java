package com.torvaren.customs.common.payments;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.configurator.Instance;

public class DefineTaxFactor implements PaymentConstants {

    public static Float define(Instance dec) {
        Date date = (Date) Util.get(dec, "declarationDate");
        return defineByDate(date);
    }

    public static String defineString(Instance dec) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        return nf.format(define(dec));
    }

    public static Float defineByDate(Date date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (date == null || !sdf.parse("2010-01-01").after(date))
                return new Float(20);
            else
                return new Float(18);

        } catch (ParseException e) {
            return null;
        }
    }
}
