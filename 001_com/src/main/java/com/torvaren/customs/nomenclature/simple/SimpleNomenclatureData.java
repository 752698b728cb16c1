/*
 * Holds one nomenclature row (id, class, code, long name) and orders rows by their code string so
 * Collections.sort can arrange a tree level.
 */
package com.torvaren.customs.nomenclature.simple;

public class SimpleNomenclatureData implements Comparable {
    private int iid;
    private int clazz;	//class-->clazz
    private String code;
    private String longName;

    public int getIid() {
        return iid;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public int getClazz() {
        return clazz;
    }

    public void setClazz(int clazz) {
        this.clazz = clazz;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public SimpleNomenclatureData(int iid, int clazz, String code, String longName) {
        this.iid = iid;
        this.clazz = clazz;
        this.code = code;
        this.longName = longName;
    }

    /**
     * Compares codes as strings, so "0101" sorts before "0102" and a prefix such as "01" before
     * "0101"; an argument of another type makes this object sort first.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof SimpleNomenclatureData))
            return -1;
        SimpleNomenclatureData data = (SimpleNomenclatureData) obj;
        return this.getCode().compareTo(data.getCode());
    }
}
