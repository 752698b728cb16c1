/*
 * Supplies DeleteAllRecordsInAllWares with the container-number set name and its table name.
 */
package com.torvaren.customs.activity;

public class TDDeleteAllWareConts extends DeleteAllRecordsInAllWares {

	@Override
	protected String getSetName() {
		return "TDContainerNumber";
	}

	@Override
	protected String getTableName() {
		return "DTContainerNumber";
	}

}
