/*
 * Supplies DeleteAllRecordsInAllWares with set name payments and table name DTPayments.
 */
package com.torvaren.customs.activity;

public class DTDeleteAllWarePayments extends DeleteAllRecordsInAllWares {

	@Override
	protected String getSetName() {
		return "payments";
	}

	@Override
	protected String getTableName() {
		return "DTPayments";
	}

}
