/*
 * Makes the inherited all-wares delete act on "DTPresentedDocument", used as both set name and
 * table name.
 */
package com.torvaren.customs.activity.utilization;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class UTDeleteAllWareDocs extends DeleteAllRecordsInAllWares {
    protected String getSetName() {
        return "DTPresentedDocument";
    }

    protected String getTableName() {
        return "DTPresentedDocument";
    }
}
