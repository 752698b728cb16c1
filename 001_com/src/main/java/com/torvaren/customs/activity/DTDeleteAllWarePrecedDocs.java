/*
 * Supplies DeleteAllRecordsInAllWares with DTPrecedingDocument as both set name and table name.
 */
package com.torvaren.customs.activity;

public class DTDeleteAllWarePrecedDocs extends DeleteAllRecordsInAllWares {

	@Override
	protected String getSetName() {
		return "DTPrecedingDocument";
	}

	@Override
	protected String getTableName() {
		return "DTPrecedingDocument";
	}

}
