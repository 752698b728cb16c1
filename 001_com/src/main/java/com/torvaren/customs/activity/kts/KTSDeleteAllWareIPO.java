/*
 * Subclasses DeleteAllRecordsInAllWares; its table name DTIntellectualProperty differs from its
 * set name DTWareIPO.
 */
package com.torvaren.customs.activity.kts;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class KTSDeleteAllWareIPO extends DeleteAllRecordsInAllWares {
	@Override
	protected String getTableName() {
		return "DTIntellectualProperty";
	}

	@Override
	protected String getSetName() {
		return "DTWareIPO";
	}
}
