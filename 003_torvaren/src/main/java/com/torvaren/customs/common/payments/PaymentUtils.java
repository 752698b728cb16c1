/*
 * Static helpers for payments: one tests a feature code against four fixed values, the same four
 * that ComputeB.addPayment checks, and one tests whether a declaration has any surcharges.
 */
package com.torvaren.customs.common.payments;

import com.torvaren.customs.util.Util;

import java.util.Arrays;
import java.util.Collection;

import org.configurator.Instance;

public final class PaymentUtils {
    private PaymentUtils() {
    }

    public static boolean checkExemption(String paymentFeatureCode) {
        // Splitting on ", " yields four codes; a null or unlisted code gives false.
        return Arrays.asList("\u0423\u041d, \u0423\u0420, \u0420\u041f, \u041e\u041f".split(", ")).contains(paymentFeatureCode);

    }

    public static boolean checkExemption(Instance payment) {
        return checkExemption((String) Util.get(payment, "featureCode.code"));
    }

    public static boolean hasSurcharges(Instance declaration) {
        // A null or empty surcharges collection gives false.
        Collection<Instance> col = (Collection<Instance>) Util.get(declaration, "surcharges");
        if (col != null && col.size() > 0)
            return true;
        return false;
    }
}
