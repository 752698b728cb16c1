/*
 * Supplies ECPrecedingDocument as both the set name and the table name that
 * DeleteAllRecordsInAllWares works on.
 */
package com.torvaren.customs.activity;

/**
 * 
 * <p>Title: ECDeleteAllWarePrecedDocs</p>
 *
 */
public class ECDeleteAllWarePrecedDocs extends DeleteAllRecordsInAllWares {
    @Override
    protected String getSetName() {
        return "ECPrecedingDocument"; // NOTRANS NOI18N
    }
    
    @Override
    protected String getTableName() {
        return "ECPrecedingDocument"; // NOTRANS NOI18N
    }
}
