package com.torvaren.customs.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public final class MathUtil {

    public final static MathContext MATH_CONTEXT = new MathContext(20, RoundingMode.HALF_UP);

    private MathUtil() {
    }

    public static BigDecimal divide(BigDecimal source, BigDecimal divisor, int scale) {
        return source.divide(divisor, scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal subtract(BigDecimal source, BigDecimal divisor, int scale) {
        return source.subtract(divisor, MATH_CONTEXT).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal add(BigDecimal source, BigDecimal divisor, int scale) {
        return source.add(divisor, MATH_CONTEXT).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal divideAsIs(BigDecimal source, BigDecimal divisor) {
        return source.divide(divisor, MATH_CONTEXT);
    }

    public static boolean isNullOrZero(BigDecimal value) {
        if (value == null || value.compareTo(BigDecimal.ZERO) == 0) {
            return true;
        }
        return false;
    }

    public static boolean isNullOrZero(Double value) {
        if (value == null || Double.valueOf(0.0).equals(value)) {
            return true;
        }
        return false;
    }

    public static boolean isNullOrZero(Short value) {
        if (value == null || Short.valueOf((short)0).equals(value)) {
            return true;
        }
        return false;
    }

    public static boolean isNullOrZero(Integer value) {
        if (value == null || Integer.valueOf(0).equals(value)) {
            return true;
        }
        return false;
    }

    public static int getScale(Double value) {
        return value == null ? 0 : BigDecimal.valueOf(value).stripTrailingZeros().scale();
    }

}
