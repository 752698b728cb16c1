/*
 * Supplies DTPresentedDocument as both the set name and the table name for
 * DeleteAllRecordsInAllWares.
 */
package com.torvaren.customs.activity.st;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class STDeleteAllWareDocs extends DeleteAllRecordsInAllWares {
    protected String getSetName() {
        return "DTPresentedDocument";
    }

    protected String getTableName() {
        return "DTPresentedDocument";
    }

}
