/*
 * Makes the inherited all-wares delete act on "DTPresentedDocument", used as both set name and
 * table name.
 */
package com.torvaren.customs.activity.us;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class USDeleteAllWareDocs extends DeleteAllRecordsInAllWares {
    protected String getSetName() {
        return "DTPresentedDocument";
    }

    protected String getTableName() {
        return "DTPresentedDocument";
    }
}
