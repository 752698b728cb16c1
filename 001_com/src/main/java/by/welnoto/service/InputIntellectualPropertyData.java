package by.welnoto.service;

import java.io.Serializable;

/**
 * One goods row sent to the register: the ware's number in the declaration and its commodity code.
 */
public class InputIntellectualPropertyData implements Serializable {

    private int goodsNumber;
    private String codeTnved;

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getCodeTnved() {
        return codeTnved;
    }

    public void setCodeTnved(String codeTnved) {
        this.codeTnved = codeTnved;
    }
}
