/*
 * Carries a requirement notice: when it was formed, the deadline it sets and its text, with
 * "requirementNotice" as the view name. requirementDate is separate from the inherited lnDateOf,
 * so compareTo sorts by lnDateOf and ignores this date.
 */
package com.torvaren.customs.request.documents;

import java.util.Date;

public class RequirementNoticeDocument extends AbstractDocument{
    
    private Date requirementDate; // Дата формирования
    private Date requirementDateLimit; // Срок ДТ
    private String requirementText; // Текст

    public String getView() {
        return "requirementNotice";
    }

    public Date getRequirementDate() {
        return requirementDate;
    }

    public void setRequirementDate(Date requirementDate) {
        this.requirementDate = requirementDate;
    }

    public Date getRequirementDateLimit() {
        return requirementDateLimit;
    }

    public void setRequirementDateLimit(Date requirementDateLimit) {
        this.requirementDateLimit = requirementDateLimit;
    }

    public String getRequirementText() {
        return requirementText;
    }

    public void setRequirementText(String requirementText) {
        this.requirementText = requirementText;
    }
}
