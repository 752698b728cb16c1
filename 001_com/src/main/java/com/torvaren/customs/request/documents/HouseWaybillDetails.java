/*
 * Describes one house waybill inside DocPaymentExress. It holds the calculated payments as
 * CustomsPaymentDetails and the payments actually made as FactPaymentDetails, plus an amount and
 * an ordinal, both as text.
 */
package com.torvaren.customs.request.documents;

import java.util.List;

public class HouseWaybillDetails {

    /**
     * Both lists start null and change only through their setters or, for factPaymentDetails,
     * direct assignment.
     */
    private List<CustomsPaymentDetails> payments;
    /**
     * Public, so callers may read or replace the list without the setter; the getter returns this
     * same field.
     */
    public List<FactPaymentDetails> factPaymentDetails;
    private String caPaymentNAmount;
    private String objectOrdinal;

    public List<CustomsPaymentDetails> getPayments() {
        return payments;
    }

    public void setPayments(List<CustomsPaymentDetails> payments) {
        this.payments = payments;
    }

    public List<FactPaymentDetails> getFactPaymentDetails() {
        return factPaymentDetails;
    }

    public void setFactPaymentDetails(List<FactPaymentDetails> factPaymentDetails) {
        this.factPaymentDetails = factPaymentDetails;
    }

    public String getCaPaymentNAmount() {
        return caPaymentNAmount;
    }

    public void setCaPaymentNAmount(String caPaymentNAmount) {
        this.caPaymentNAmount = caPaymentNAmount;
    }

    public String getObjectOrdinal() {
        return objectOrdinal;
    }

    public void setObjectOrdinal(String objectOrdinal) {
        this.objectOrdinal = objectOrdinal;
    }
}
