/*
 * Supplies DeleteAllRecordsInAllWares with TDPrecedingDocument as both the set name and the table
 * name.
 */
package com.torvaren.customs.activity.td;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class TDDeleteAllWarePrecedDocs extends DeleteAllRecordsInAllWares {
	
	protected String getSetName() {
		return "TDPrecedingDocument";
	}

	protected String getTableName() {
		return "TDPrecedingDocument";
	}
}
