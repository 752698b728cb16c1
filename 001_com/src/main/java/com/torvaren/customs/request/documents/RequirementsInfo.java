/*
 * Holds requirements for one item: a serial number and an indiv number as text, plus two lists of
 * Strings for requirement types and texts.
 */
package com.torvaren.customs.request.documents;

import java.util.List;

public class RequirementsInfo {

    private String serialNumber;
    private String indivNumber;
    /**
     * Types and texts are separate lists, and nothing here keeps them the same length or links
     * entry i of one to entry i of the other. Any pairing by index is up to the code that fills
     * them.
     */
    private List<String> requirementType;
    private List<String> requirementText;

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

    public List<String> getRequirementType() {
        return requirementType;
    }

    public void setRequirementType(List<String> requirementType) {
        this.requirementType = requirementType;
    }

    public List<String> getRequirementText() {
        return requirementText;
    }

    public void setRequirementText(List<String> requirementText) {
        this.requirementText = requirementText;
    }
}
