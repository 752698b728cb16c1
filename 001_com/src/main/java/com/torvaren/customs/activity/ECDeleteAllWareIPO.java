/*
 * Supplies ECIntellectualProperty as both the table name and the set name that
 * DeleteAllRecordsInAllWares works on.
 */
package com.torvaren.customs.activity;

/**
 * 
 * <p>Title: ECDeleteAllWareIPO</p>
 *
 */
public class ECDeleteAllWareIPO extends DeleteAllRecordsInAllWares {
    @Override
    protected String getTableName() {
        return "ECIntellectualProperty"; // NOTRANS NOI18N
    }
    
    @Override
    protected String getSetName() {
        return "ECIntellectualProperty"; // NOTRANS NOI18N
    }
}
