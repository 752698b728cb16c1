/*
 * Holds the registration number and date read from a preliminary-information registration notice;
 * getView returns a fixed key for this document kind.
 */
package com.torvaren.customs.request.documents;

import java.util.Date;

public class EpiRegistrationNoticeDocument extends AbstractDocument {

    /**
     * When filled by its creator, this is an empty string if the tag is missing, and the date
     * below is then null.
     */
    private String regNumber; // Регистрационный номер ЕПИ
    private Date regDate; // Дата регистрации ЕПИ

    public String getView() {
        return "epiRegistrationNotice";
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public Date getRegDate() {
        return regDate;
    }

    public void setRegDate(Date regDate) {
        this.regDate = regDate;
    }
}
