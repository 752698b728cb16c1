/*
 * Carries a review-results notice with the same acceptance number, acceptance date and control
 * date as AcceptanceNoticeDocument. It reports "resultsNotice" as its view name instead, so a
 * caller choosing by view name can tell the two apart.
 */
package com.torvaren.customs.request.documents;

import java.util.Date;

public class ReviewResultsNotice  extends AbstractDocument {

    private String acceptanceNumber; // Номер документа о приемке
    private Date acceptanceDate; // Дата документа о приемке

    private Date controlDate; // Контрольная дата

    public String getView() {
        return "resultsNotice";
    }

    public Date getControlDate() {
        return controlDate;
    }

    public void setControlDate(Date controlDate) {
        this.controlDate = controlDate;
    }

    public String getAcceptanceNumber() {
        return acceptanceNumber;
    }

    public void setAcceptanceNumber(String acceptanceNumber) {
        this.acceptanceNumber = acceptanceNumber;
    }

    public Date getAcceptanceDate() {
        return acceptanceDate;
    }

    public void setAcceptanceDate(Date acceptanceDate) {
        this.acceptanceDate = acceptanceDate;
    }

}
