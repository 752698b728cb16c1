/*
 * Subclasses DeleteAllRecordsInAllWares, returning DTPresentedDocument from both the set-name and
 * table-name hooks.
 */
package com.torvaren.customs.activity.kdt;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class KDTDeleteAllWareDocs extends DeleteAllRecordsInAllWares {
	@Override
	protected String getSetName() {
		return "DTPresentedDocument";
	}

	@Override
	protected String getTableName() {
		return "DTPresentedDocument";
	}
}
