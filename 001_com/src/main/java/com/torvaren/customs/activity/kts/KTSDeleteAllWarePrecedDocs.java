/*
 * Subclasses DeleteAllRecordsInAllWares, returning DTPrecedingDocument from both the set-name and
 * table-name hooks, the same pair used elsewhere.
 */
package com.torvaren.customs.activity.kts;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class KTSDeleteAllWarePrecedDocs extends DeleteAllRecordsInAllWares {
    @Override
    protected String getSetName() {
        return "DTPrecedingDocument";
    }

    @Override
    protected String getTableName() {
        return "DTPrecedingDocument";
    }
}
