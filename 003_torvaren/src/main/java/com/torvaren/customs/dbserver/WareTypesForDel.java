package com.torvaren.customs.dbserver;

/**
 * Класс-справочник значений для выбора типа товара при получении списка товаров для удаления
 *
 */
public enum WareTypesForDel {
    /**
     * Each constant carries its ware type name. GTD maps to plain "Ware". EPI has no table list in
     * ServerDBHelper.
     */
    DT("DTWare"),
    TD("TDWare"),
    DCC1("Dcc1Ware"),
    FCCP("FccpWare"),
    DCC2("Dcc2Ware"),
    ST("STWare"),
    DTS2("Dts2Ware"),
    UT("DTUtilizationWare"),
    US("DTUSWare"),
    KDT("KDTWare"),
    EPI("EpiWare"),
    GTD("Ware");


    private String wareType;

    WareTypesForDel(String wareType) {
        this.wareType = wareType;
    }

    public String getWareType() {
        return wareType;
    }
}
