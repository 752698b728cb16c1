/*
 * Points the inherited DeleteAllRecordsInAllWares behaviour at the set and table both named
 * VDTWareGroup.
 */
package com.torvaren.customs.activity;

public class VDTDeleteAllWareGroupInfItems extends DeleteAllRecordsInAllWares {

    protected String getSetName(){
        return "VDTWareGroup";
    }

    @Override
    protected String getTableName() {
        return "VDTWareGroup";
    }
}
