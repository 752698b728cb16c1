/*
 * Points DeleteAllRecordsInAllWares at the "additionalDocuments" set and the
 * EpiAdditionalDocuments table.
 */
package com.torvaren.customs.activity;

/**
 * 
 * <p>Title: EpiDeleteAllWareDocs</p>
 *
 */
public class EpiDeleteAllWareDocs extends DeleteAllRecordsInAllWares {
    @Override
    protected String getSetName() {
        return "additionalDocuments"; // NOTRANS NOI18N
    }
    
    @Override
    protected String getTableName() {
        return "EpiAdditionalDocuments"; // NOTRANS NOI18N
    }
}
