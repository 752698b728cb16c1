/*
 * Supplies DeleteAllRecordsInAllWares with TDPresentedDocument as both the set name and the table
 * name.
 */
package com.torvaren.customs.activity.td;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class TDDeleteAllWareDocs extends DeleteAllRecordsInAllWares {
	
	protected String getSetName() {
		return "TDPresentedDocument";
	}
	
	protected String getTableName() {
		return "TDPresentedDocument";
	}
}
