/*
 * Points the inherited DeleteAllRecordsInAllWares behaviour at the set and table named
 * VDTIntellectualProperty.
 */
package com.torvaren.customs.activity;

public class VDTDeleteAllWareIPO extends DeleteAllRecordsInAllWares {

    protected String getTableName() {
        return "VDTIntellectualProperty";
    }

    protected String getSetName(){
        return "VDTIntellectualProperty";
    }
}
