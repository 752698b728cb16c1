/*
 * Supplies ECPresentedDocument as both the set name and the table name that
 * DeleteAllRecordsInAllWares works on.
 */
package com.torvaren.customs.activity;

/**
 * 
 * <p>Title: ECDeleteAllWareDocs</p>
 *
 */
public class ECDeleteAllWareDocs extends DeleteAllRecordsInAllWares {
    @Override
    protected String getSetName() {
        return "ECPresentedDocument"; // NOTRANS NOI18N
    }
    
    @Override
    protected String getTableName() {
        return "ECPresentedDocument"; // NOTRANS NOI18N
    }
}
