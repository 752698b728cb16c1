/*
 * Holds one payment actually made, as listed under HouseWaybillDetails.factPaymentDetails. It
 * records the tax mode code, amount, currency code, payment document id, payment date, payment
 * method code and the ids of the payer and the person. Every field is a String, and each setter
 * stores its argument as given.
 */
package com.torvaren.customs.request.documents;

public class FactPaymentDetails {

    private String customsTaxModeCode;
    /**
     * Amount as text; no numeric conversion or summing happens in this class.
     */
    private String caPaymentNAmount;
    private String currencyCode;
    private String docId;
    /**
     * Kept as a String, not a Date, so no date parsing or validation happens here; the text is
     * stored and returned unchanged.
     */
    private String paymentDate;
    private String customsTaxPaymentMethodCode;
    private String taxPayerId;
    private String personId;

    public String getCustomsTaxModeCode() {
        return customsTaxModeCode;
    }

    public void setCustomsTaxModeCode(String customsTaxModeCode) {
        this.customsTaxModeCode = customsTaxModeCode;
    }

    public String getCaPaymentNAmount() {
        return caPaymentNAmount;
    }

    public void setCaPaymentNAmount(String caPaymentNAmount) {
        this.caPaymentNAmount = caPaymentNAmount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getCustomsTaxPaymentMethodCode() {
        return customsTaxPaymentMethodCode;
    }

    public void setCustomsTaxPaymentMethodCode(String customsTaxPaymentMethodCode) {
        this.customsTaxPaymentMethodCode = customsTaxPaymentMethodCode;
    }

    public String getTaxPayerId() {
        return taxPayerId;
    }

    public void setTaxPayerId(String taxPayerId) {
        this.taxPayerId = taxPayerId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
