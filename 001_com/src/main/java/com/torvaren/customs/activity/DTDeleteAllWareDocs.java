/*
 * Supplies DeleteAllRecordsInAllWares with DTPresentedDocument as both set name and table name.
 */
package com.torvaren.customs.activity;

public class DTDeleteAllWareDocs extends DeleteAllRecordsInAllWares {

	@Override
	protected String getSetName() {
		return "DTPresentedDocument";
	}

	@Override
	protected String getTableName() {
		return "DTPresentedDocument";
	}

}
