package com.torvaren.customs.request.documents;

import java.util.Date;

/**
 * Adds stamp and deadline fields to EpiRegistrationNoticeDocument and answers with its own view
 * name, whatever the parent returns.
 */
public class EpiPermissionNoticeDocument extends EpiRegistrationNoticeDocument {
    /**
     * The count is held as text, not as a number.
     */
    private String stampsCount;    // Количество марок
    private String stamps;    // Серии марки
    private Date dateLimit; // До даты
    private String  customCode;    // Код таможенного органа
    public String getView() {
        return "epiPermissionNotice";
    }

    public String getStampsCount() {
        return stampsCount;
    }

    public void setStampsCount(String stampsCount) {
        this.stampsCount = stampsCount;
    }

    public String getStamps() {
        return stamps;
    }

    public void setStamps(String stamps) {
        this.stamps = stamps;
    }

    public Date getDateLimit() {
        return dateLimit;
    }

    public void setDateLimit(Date dateLimit) {
        this.dateLimit = dateLimit;
    }

    public String getCustomCode() {
        return customCode;
    }

    public void setCustomCode(String customCode) {
        this.customCode = customCode;
    }
}
