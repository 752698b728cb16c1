/*
 * Carries a return notice: the date it was formed, its text and a control date, with
 * "returnNotice" as its view name.
 */
package com.torvaren.customs.request.documents;

import java.util.Date;

public class ReturnNoticeDocument extends AbstractDocument{

    /**
     * Separate from the inherited lnDateOf, which is the date that compareTo sorts on.
     */
    private Date returnDate; // Дата формирования уведомления
    private String returnText; // Текст уведомления
    private Date controlDate; // Контроль_дата
    
    public String getView() {
        return "returnNotice";
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
    }

    public String getReturnText() {
        return returnText;
    }

    public void setReturnText(String returnText) {
        this.returnText = returnText;
    }

    public Date getControlDate() {
        return controlDate;
    }

    public void setControlDate(Date controlDate) {
        this.controlDate = controlDate;
    }
    
}
