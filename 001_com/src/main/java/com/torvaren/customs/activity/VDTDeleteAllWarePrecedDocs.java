/*
 * Points the inherited DeleteAllRecordsInAllWares behaviour at the set and table both named
 * VDTPrecedingDoc.
 */
package com.torvaren.customs.activity;

public class VDTDeleteAllWarePrecedDocs extends DeleteAllRecordsInAllWares {

    protected String getSetName(){
        return "VDTPrecedingDoc";
    }

    @Override
    protected String getTableName() {
        return "VDTPrecedingDoc";
    }
}
