/*
 * Holds one per-item decision: a serial number, an indiv number, the decision and a rejection
 * reason, all as Strings with plain getters and setters.
 */
package com.torvaren.customs.request.documents;

public class IndivInfo {

    private String serialNumber;
    private String indivNumber;
    private String indivDecision;
    /**
     * The field name starts with a capital letter, but its accessors are getRejectionReason and
     * setRejectionReason, so a bean-style property reads as rejectionReason.
     */
    private String RejectionReason;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIndivNumber() {
        return indivNumber;
    }

    public void setIndivNumber(String indivNumber) {
        this.indivNumber = indivNumber;
    }

    public String getIndivDecision() {
        return indivDecision;
    }

    public void setIndivDecision(String indivDecision) {
        this.indivDecision = indivDecision;
    }

    public String getRejectionReason() {
        return RejectionReason;
    }

    public void setRejectionReason(String rejectionReason) {
        RejectionReason = rejectionReason;
    }

}
