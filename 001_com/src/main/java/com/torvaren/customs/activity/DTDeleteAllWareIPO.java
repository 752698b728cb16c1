/*
 * Supplies DeleteAllRecordsInAllWares with set name DTWareIPO and a different table name,
 * DTIntellectualProperty.
 */
package com.torvaren.customs.activity;

public class DTDeleteAllWareIPO extends DeleteAllRecordsInAllWares {

	@Override
	protected String getTableName() {
		return "DTIntellectualProperty";
	}
	
	@Override
	protected String getSetName() {
		return "DTWareIPO";
	}
}
