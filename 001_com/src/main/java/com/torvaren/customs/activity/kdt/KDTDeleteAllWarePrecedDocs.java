/*
 * Subclasses DeleteAllRecordsInAllWares, returning DTPrecedingDocument from both the set-name and
 * table-name hooks, the same pair used elsewhere.
 */
package com.torvaren.customs.activity.kdt;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class KDTDeleteAllWarePrecedDocs extends DeleteAllRecordsInAllWares {
    @Override
    protected String getSetName() {
        return "DTPrecedingDocument";
    }

    @Override
    protected String getTableName() {
        return "DTPrecedingDocument";
    }
}
