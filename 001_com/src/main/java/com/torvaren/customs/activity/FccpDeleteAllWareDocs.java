/*
 * Names the documents set and the DTPresentedDocument table for the inherited behaviour that
 * deletes all records in all wares.
 */
package com.torvaren.customs.activity;

public class FccpDeleteAllWareDocs extends DeleteAllRecordsInAllWares {

	@Override
	protected String getSetName() {
		return "documents";
	}

	@Override
	protected String getTableName() {
		return "DTPresentedDocument";
	}
}
