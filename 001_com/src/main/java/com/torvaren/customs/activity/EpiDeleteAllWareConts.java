/*
 * Supplies the set name "containers" and the table name EpiWareContainer for
 * DeleteAllRecordsInAllWares to work on.
 */
package com.torvaren.customs.activity;

/**
 * 
 * <p>Title: EpiDeleteAllWareConts</p>
 *
 */
public class EpiDeleteAllWareConts extends DeleteAllRecordsInAllWares {
    @Override
    protected String getSetName() {
        return "containers"; // NOTRANS NOI18N
    }
    
    @Override
    protected String getTableName() {
        return "EpiWareContainer"; // NOTRANS NOI18N
    }
}
