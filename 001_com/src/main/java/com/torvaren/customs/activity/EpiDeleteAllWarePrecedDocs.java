/*
 * Points DeleteAllRecordsInAllWares at the "precedingDocuments" set and the EpiPrecedingDocuments
 * table.
 */
package com.torvaren.customs.activity;

/**
 * 
 * <p>Title: EpiDeleteAllWarePrecedDocs</p>
 *
 */
public class EpiDeleteAllWarePrecedDocs extends DeleteAllRecordsInAllWares {
    @Override
    protected String getSetName() {
        return "precedingDocuments"; // NOTRANS NOI18N
    }
    
    @Override
    protected String getTableName() {
        return "EpiPrecedingDocuments"; // NOTRANS NOI18N
    }
}
