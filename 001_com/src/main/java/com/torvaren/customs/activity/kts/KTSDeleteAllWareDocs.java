/*
 * Subclasses DeleteAllRecordsInAllWares, returning DTPresentedDocument from both the set-name and
 * table-name hooks.
 */
package com.torvaren.customs.activity.kts;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class KTSDeleteAllWareDocs extends DeleteAllRecordsInAllWares {
	@Override
	protected String getSetName() {
		return "DTPresentedDocument";
	}

	@Override
	protected String getTableName() {
		return "DTPresentedDocument";
	}
}
