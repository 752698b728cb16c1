package com.torvaren.customs.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.configurator.Instance;

public final class CurrencyUtil {

    private final static Date DENOMINATION_DATE_2016 = Util.getDate("01.07.2016");

    private final static String BYR_ALPHA3_CODE = "BYR";
    private final static String BYR_DIGIT_CODE = "974";
    private final static int BYR_SCALE = 0;

    private final static String BYN_ALPHA3_CODE = "BYN";
    public final static String BYN_DIGIT_CODE = "933";
    private final static int BYN_SCALE = 2;

    private final static int BYR_TO_BYN_RATE = 10000;
    private final static int DEFAULT_SCALE = 2;

    private final static List<String> CURRENCIES_DIGIT_10 = Arrays.asList("032",
            "156", "191", "208", "344", "376", "458", "484", "498", "504", "578", "604", "682", "710", "752",
            "784", "788", "818", "934", "937", "938", "946", "949", "972", "981", "985", "986");

    private final static List<String> CURRENCIES_DIGIT_100 = Arrays.asList("008", "012", "144", "203", "230", "352",
            "356", "392", "404", "417", "524", "586", "608", "643", "764", "807", "858", "901", "941", "971", "980");

    private final static List<String> CURRENCIES_DIGIT_1000 = Arrays.asList("051", "152", "348", "368", "398", "410",
            "422", "496", "566", "760");

    private final static List<String> CURRENCIES_DIGIT_10000 = Arrays.asList("170", "360", "418", "860");

    private final static List<String> CURRENCIES_DIGIT_100000 = Arrays.asList("364", "704");

    private final static List<String> CURRENCIES_ALPHA_10 = Arrays.asList("ARS", "CNY", "HRK", "DKK", "HKD", "ILS",
            "MYR", "MXN", "MDL", "MAD", "NOK", "PEN", "SAR", "ZAR", "SEK", "AED", "TND", "EGP", "TMT", "VEF", "SDG",
            "RON", "TRY", "TJS", "GEL", "PLN", "BRL");

    private final static List<String> CURRENCIES_ALPHA_100 = Arrays.asList("ALL", "DZD", "LKR", "CZK", "ETB", "ISK",
            "INR", "JPY", "KES", "KGS", "NPR", "PKR", "PHP", "RUB", "THB", "MKD", "UYU", "TWD", "RSD", "AFN", "UAH");

    private final static List<String> CURRENCIES_ALPHA_1000 = Arrays.asList("AMD", "CLP", "HUF", "IQD", "KZT", "KRW",
            "LBP", "MNT", "NGN", "SYP");

    private final static List<String> CURRENCIES_ALPHA_10000 = Arrays.asList("COP", "IDR", "LAK", "UZS");

    private final static List<String> CURRENCIES_ALPHA_100000 = Arrays.asList("IRR", "VND");

    private CurrencyUtil() {
    }

    public static Date getDefaultCurrencyDate(Instance declaration) {
        if (Util.instanceOf(declaration, "KDTDeclaration")) {
            Date regDate = DateUtil.getDateFromRegNumber((String) Util.get(declaration, "CorrectionRegNum"));
            if (regDate != null) {
                return regDate;
            }
            regDate = (Date) Util.get(declaration, "DTdeclarationDate");
            if (regDate != null) {
                return regDate;
            }
        }
        Date result = (Date) Util.get(declaration, "declarationDate");
        if (result != null) {
            return result;
        }
        return Util.getCurrentDate();
    }

    public static String getDefaultCurrencyCode(Date date) {
        if (DENOMINATION_DATE_2016.after(date)) {
            return BYR_DIGIT_CODE;
        } else {
            return BYN_DIGIT_CODE;
        }
    }

    public static String getDefaultCurrencyCode(Instance declaration) {
        return getDefaultCurrencyCode(getDefaultCurrencyDate(declaration));
    }

    public static Object getDefaultCurrencyAlpha3Code(Date date) {
        if (DENOMINATION_DATE_2016.after(date)) {
            return BYR_ALPHA3_CODE;
        } else {
            return BYN_ALPHA3_CODE;
        }
    }

    public static int getCurrencyScale(String currencyCode) {
        if (BYR_DIGIT_CODE.equals(currencyCode) || BYR_ALPHA3_CODE.equals(currencyCode)) {
            return BYR_SCALE;
        } else if (BYN_DIGIT_CODE.equals(currencyCode) || BYN_ALPHA3_CODE.equals(currencyCode)) {
            return BYN_SCALE;
        } else {
            return DEFAULT_SCALE;
        }
    }

    public static int getDefaultCurrencyScale(Date date) {
        String code = getDefaultCurrencyCode(date);
        return getCurrencyScale(code);
    }

    public static int getDefaultCurrencyScale(Instance declaration) {
        String code = getDefaultCurrencyCode(declaration);
        return getCurrencyScale(code);
    }

    public static boolean isDefaultCurrency(String currencyCode) {
        if (BYR_DIGIT_CODE.equals(currencyCode) || BYN_DIGIT_CODE.equals(currencyCode)
                || BYR_ALPHA3_CODE.equals(currencyCode) || BYN_ALPHA3_CODE.equals(currencyCode)) {
            return true;
        }
        return false;
    }

    public static Double convertDefaultCurrency(Double paymentSum, String currencyFrom, String currencyTo) {
        if (paymentSum == null || currencyFrom == null || currencyTo == null || currencyFrom.equals(currencyTo)) {
            return paymentSum;
        } else if ((BYR_ALPHA3_CODE.equals(currencyFrom) || BYR_DIGIT_CODE.equals(currencyFrom))
                && (BYN_ALPHA3_CODE.equals(currencyTo) || BYN_DIGIT_CODE.equals(currencyTo))) {
            return BigDecimal.valueOf(paymentSum).divide(BigDecimal.valueOf(BYR_TO_BYN_RATE),
                    BYN_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else if ((BYN_ALPHA3_CODE.equals(currencyFrom) || BYN_DIGIT_CODE.equals(currencyFrom))
                && (BYR_ALPHA3_CODE.equals(currencyTo) || BYR_DIGIT_CODE.equals(currencyTo))) {
            return BigDecimal.valueOf(paymentSum).multiply(BigDecimal.valueOf(BYR_TO_BYN_RATE)).setScale(BYR_SCALE,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            return paymentSum;
        }
    }

    public static int getCurrencyExchangeQuantityByDigitCode(String code, Date date) {
        if (StringUtil.isNullOrEmpty(code)) {
            return 1;
        }
        if (date != null && DENOMINATION_DATE_2016.after(date)) {
            if ("392".equals(code)) {
                return 10;
            }
            if ("364".equals(code)) {
                return 1000;
            }
        } else {
            if (CURRENCIES_DIGIT_10.contains(code)) {
                return 10;
            } else if (CURRENCIES_DIGIT_100.contains(code)) {
                return 100;
            } else if (CURRENCIES_DIGIT_1000.contains(code)) {
                return 1000;
            } else if (CURRENCIES_DIGIT_10000.contains(code)) {
                return 10000;
            } else if (CURRENCIES_DIGIT_100000.contains(code)) {
                return 100000;
            }
        }
        return 1;
    }

    public static int getCurrencyExchangeQuantityByAlphaCode(String code, Date date) {
        if (StringUtil.isNullOrEmpty(code)) {
            return 1;
        }
        if (date != null && DENOMINATION_DATE_2016.after(date)) {
            if ("JPY".equals(code)) {
                return 10;
            }
            if ("IRR".equals(code)) {
                return 1000;
            }
        } else {
            if (CURRENCIES_ALPHA_10.contains(code)) {
                return 10;
            } else if (CURRENCIES_ALPHA_100.contains(code)) {
                return 100;
            } else if (CURRENCIES_ALPHA_1000.contains(code)) {
                return 1000;
            } else if (CURRENCIES_ALPHA_10000.contains(code)) {
                return 10000;
            } else if (CURRENCIES_ALPHA_100000.contains(code)) {
                return 100000;
            }
        }
        return 1;
    }

    public static Object getDigitCodeByDate(Date date) {
        if (date != null && (date == null || !date.after(Util.getDate("31.12.2017")))) {
            return "978";
        } else {
            return BYN_DIGIT_CODE;
        }
    }

}
