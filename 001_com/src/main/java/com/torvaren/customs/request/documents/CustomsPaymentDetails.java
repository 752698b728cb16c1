/*
 * Holds one calculated customs payment line: a tax mode code, a tax base, an amount and a duty.
 * All are kept as text with no parsing or checks, so number formatting is left to whoever fills or
 * reads them. HouseWaybillDetails keeps a list of these under payments, beside its list of
 * FactPaymentDetails.
 */
package com.torvaren.customs.request.documents;

public class CustomsPaymentDetails {

    private String customsTaxModeCodeType;
    private String taxBaseMeasure;
    private String caPaymentNAmount;
    private String duty;

    public String getCustomsTaxModeCodeType() {
        return customsTaxModeCodeType;
    }

    public void setCustomsTaxModeCodeType(String customsTaxModeCodeType) {
        this.customsTaxModeCodeType = customsTaxModeCodeType;
    }

    public String getTaxBaseMeasure() {
        return taxBaseMeasure;
    }

    public void setTaxBaseMeasure(String taxBaseMeasure) {
        this.taxBaseMeasure = taxBaseMeasure;
    }

    public String getCaPaymentNAmount() {
        return caPaymentNAmount;
    }

    public void setCaPaymentNAmount(String caPaymentNAmount) {
        this.caPaymentNAmount = caPaymentNAmount;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }
}
