/*
 * Generic notice that holds one date and one text together with a label for each, and reports
 * "simpleDateTextNotice" as its view name. The caller supplies the captions shown beside the date
 * and the text.
 */
package com.torvaren.customs.request.documents;

import java.util.Date;

public class SimpleDateTextNoticeDocument extends AbstractDocument {

    private Date date; // Дата формирования уведомления
    /**
     * Caption for the date, stored next to it; the class itself never fills it.
     */
    private String lblDate;
    private String text; // Текст уведомления
    private String lblText;

    public String getView() {
        return "simpleDateTextNotice";
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLblDate() {
        return lblDate;
    }

    public void setLblDate(String lblDate) {
        this.lblDate = lblDate;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLblText() {
        return lblText;
    }

    public void setLblText(String lblText) {
        this.lblText = lblText;
    }
}
