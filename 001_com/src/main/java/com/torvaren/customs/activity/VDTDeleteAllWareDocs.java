/*
 * Points the inherited DeleteAllRecordsInAllWares behaviour at the set and table both named
 * VDTPresentedDoc.
 */
package com.torvaren.customs.activity;

public class VDTDeleteAllWareDocs extends DeleteAllRecordsInAllWares {

    protected String getSetName(){
        return "VDTPresentedDoc";
    }

    @Override
    protected String getTableName() {
        return "VDTPresentedDoc";
    }
}
