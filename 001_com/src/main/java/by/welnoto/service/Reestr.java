package by.welnoto.service;

import java.io.Serializable;

/**
 * An entry of the customs register of intellectual property: register number, trade mark text, goods,
 * right holder, holder's representative and the document the entry rests on.
 */
public class Reestr implements Serializable {

    private String regNumber;
    private String lableText;
    private String name;
    private String fullName;
    private String dovFullName;
    private String docNumber;

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public String getLableText() {
        return lableText;
    }

    public void setLableText(String lableText) {
        this.lableText = lableText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDovFullName() {
        return dovFullName;
    }

    public void setDovFullName(String dovFullName) {
        this.dovFullName = dovFullName;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }
}
