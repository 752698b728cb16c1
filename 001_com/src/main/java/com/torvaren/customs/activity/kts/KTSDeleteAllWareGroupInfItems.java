/*
 * Subclasses DeleteAllRecordsInAllWares, returning DTWareGroupInformation from both the table-name
 * and set-name hooks.
 */
package com.torvaren.customs.activity.kts;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class KTSDeleteAllWareGroupInfItems extends DeleteAllRecordsInAllWares {
	@Override
	protected String getTableName() {
		return "DTWareGroupInformation";
	}

	@Override
	protected String getSetName() {
		return "DTWareGroupInformation";
	}
}
