/*
 * Subclasses DeleteAllRecordsInAllWares; unlike its siblings, its table name
 * DTIntellectualProperty differs from its set name DTWareIPO.
 */
package com.torvaren.customs.activity.kdt;

import com.torvaren.customs.activity.DeleteAllRecordsInAllWares;

public class KDTDeleteAllWareIPO extends DeleteAllRecordsInAllWares {
	@Override
	protected String getTableName() {
		return "DTIntellectualProperty";
	}

	@Override
	protected String getSetName() {
		return "DTWareIPO";
	}
}
