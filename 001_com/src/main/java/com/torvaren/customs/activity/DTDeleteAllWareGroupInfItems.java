/*
 * Supplies DeleteAllRecordsInAllWares with DTWareGroupInformation as both set name and table name.
 */
package com.torvaren.customs.activity;

public class DTDeleteAllWareGroupInfItems extends DeleteAllRecordsInAllWares {

	@Override
	protected String getSetName() {
		return "DTWareGroupInformation";
	}

	@Override
	protected String getTableName() {
		return "DTWareGroupInformation";
	}

}
