/*
 * Holds a requirement: its number, date, description and a list of per-waybill requirement
 * entries, with getView returning a fixed key for this document kind.
 */
package com.torvaren.customs.request.documents;

import java.util.List;

public class Requirement extends AbstractDocument {

    private String regNumber; // Номер (код основания) требования
    /**
     * Kept as plain text: nothing here parses or checks it as a date, so any string the caller
     * sets is shown as given.
     */
    private String requirementDate; // Дата требования
    private String description; // Описание
    /**
     * Null until set; the setter stores the caller's list itself, so later changes to that list
     * show through here.
     */
    private List<RequirementsInfo> requirementsInfo; // Требования по индивидуальным накладным

    public String getView() {
        return "requirement";
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public String getRequirementDate() {
        return requirementDate;
    }

    public void setRequirementDate(String requirementDate) {
        this.requirementDate = requirementDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<RequirementsInfo> getRequirementsInfo() {
        return requirementsInfo;
    }

    public void setRequirementsInfo(List<RequirementsInfo> requirementsInfo) {
        this.requirementsInfo = requirementsInfo;
    }
}
