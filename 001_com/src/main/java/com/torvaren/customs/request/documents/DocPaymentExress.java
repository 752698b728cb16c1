/*
 * Groups customs payments under one ptdNumber. It carries a total amount as text and a list of
 * HouseWaybillDetails, each with its own calculated and actual payments, and its view name is
 * "ptdPayments".
 */
package com.torvaren.customs.request.documents;

import java.util.List;

public class DocPaymentExress extends AbstractDocument{


    private String ptdNumber;
    /**
     * Left null until setHouseWaybills is called; there is no default empty list here, unlike the
     * inherited controlEntries.
     */
    private List<HouseWaybillDetails> houseWaybills;
    private String caPaymentNAmount;


    public String getView() {
        return "ptdPayments";
    }

    public List<HouseWaybillDetails> getHouseWaybills() {
        return houseWaybills;
    }

    public void setHouseWaybills(List<HouseWaybillDetails> houseWaybills) {
        this.houseWaybills = houseWaybills;
    }

    public String getPtdNumber() {
        return ptdNumber;
    }

    public void setPtdNumber(String ptdNumber) {
        this.ptdNumber = ptdNumber;
    }

    public String getCaPaymentNAmount() {
        return caPaymentNAmount;
    }

    public void setCaPaymentNAmount(String caPaymentNAmount) {
        this.caPaymentNAmount = caPaymentNAmount;
    }

}
