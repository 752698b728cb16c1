package com.torvaren.customs.common.payments;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class Difference {
    private String paymentCode;
    private String currencyCode;
    private BigDecimal mustPaid;
    private final Map<String, BigDecimal> paidSums = new HashMap<String, BigDecimal>();

    public Difference(String paymentCode, String currencyCode, Double mustPaid) {
        this.paymentCode = paymentCode;
        this.currencyCode = currencyCode;
        this.mustPaid = BigDecimal.valueOf(mustPaid);
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Adds an already paid sum for this payment.
     * 
     * @param currencyCode - currency in which the sum was paid
     * @param paidSum - paid sum in that currency
     */
    public void addPaidSum(String currencyCode, Double paidSum) {
        // A payment in old rubles against an amount in new rubles switches the amount to old rubles
        if ("974".equals(currencyCode) && "933".equals(this.currencyCode)) {
            this.currencyCode = "974";
            mustPaid = mustPaid.multiply(new BigDecimal(10000));
        }

        BigDecimal sum = paidSums.get(currencyCode);
        if (sum == null) {
            paidSums.put(currencyCode, BigDecimal.valueOf(paidSum));
        } else {
            paidSums.put(currencyCode, BigDecimal.valueOf(paidSum).add(sum));
        }
    }

    public Double getMustPaid() {
        return mustPaid.doubleValue();
    }

    /**
     * Returns the part of the amount that is still unpaid, in the payment's currency.
     */
    public Double getResidue() {
        BigDecimal residue = mustPaid == null ? BigDecimal.ZERO : mustPaid;
        if ("974".equals(currencyCode)) {
            BigDecimal sumOld = paidSums.get("974");
            if (sumOld != null)
                residue = residue.subtract(sumOld);

            BigDecimal sumNew = paidSums.get("933");
            if (sumNew != null)
                residue = residue.subtract(sumNew.multiply(BigDecimal.valueOf(10000)));

        } else if ("933".equals(currencyCode)) {
            BigDecimal sumNew = paidSums.get("933");
            if (sumNew != null)
                residue = residue.subtract(sumNew);

            BigDecimal sumOld = paidSums.get("974");
            if (sumOld != null)
                residue = (residue).multiply(BigDecimal.valueOf(10000)).subtract(sumOld).divide(BigDecimal.valueOf(10000))
                        .setScale(2, BigDecimal.ROUND_HALF_UP);
        } else {
            BigDecimal sum = paidSums.get(this.currencyCode);
            if (sum != null)
                residue = residue.subtract(sum);
        }
        return residue.doubleValue();
    }

    public Double getPaidSum() {
        BigDecimal total = BigDecimal.ZERO;
        if ("974".equals(currencyCode)) {
            BigDecimal sumOld = paidSums.get("974");
            if (sumOld != null)
                total = total.add(sumOld);

            BigDecimal sumNew = paidSums.get("933");
            if (sumNew != null)
                total = total.add(sumNew.multiply(BigDecimal.valueOf(10000)));

        } else if ("933".equals(currencyCode)) {
            BigDecimal sumNew = paidSums.get("933");
            if (sumNew != null)
                total = total.add(sumNew);

            BigDecimal sumOld = paidSums.get("974");
            if (sumOld != null)
                total = (total).multiply(BigDecimal.valueOf(10000)).add(sumOld).divide(BigDecimal.valueOf(10000))
                        .setScale(2, BigDecimal.ROUND_HALF_UP);
        } else {
            BigDecimal sum = paidSums.get(this.currencyCode);
            if (sum != null)
                total = total.add(sum);
        }
        return total.doubleValue();
    }
}
