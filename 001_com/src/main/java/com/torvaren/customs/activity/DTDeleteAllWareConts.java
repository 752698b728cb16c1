/*
 * Supplies DeleteAllRecordsInAllWares with DTContainerNumber as both set name and table name.
 */
package com.torvaren.customs.activity;

public class DTDeleteAllWareConts extends DeleteAllRecordsInAllWares {

	@Override
	protected String getSetName() {
		return "DTContainerNumber";
	}

	@Override
	protected String getTableName() {
		return "DTContainerNumber";
	}

}
