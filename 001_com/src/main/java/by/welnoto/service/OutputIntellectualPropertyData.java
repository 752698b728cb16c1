package by.welnoto.service;

import java.io.Serializable;

/**
 * One answer row of the register: the commodity code of the goods row and the register entry found for it
 * (no entry when the register holds nothing for the code).
 */
public class OutputIntellectualPropertyData implements Serializable {

    private String codeTnved;
    private Reestr reestr;

    public String getCodeTnved() {
        return codeTnved;
    }

    public void setCodeTnved(String codeTnved) {
        this.codeTnved = codeTnved;
    }

    public Reestr getReestr() {
        return reestr;
    }

    public void setReestr(Reestr reestr) {
        this.reestr = reestr;
    }
}
