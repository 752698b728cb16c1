/*
 * Adds a name to the basic classifier fields and loads it from the same prefixed row.
 */
package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractClassifier extends AbstractBasicClassifier
		implements Classifier {

	private String name = null;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reads all five columns itself instead of calling the base load, so a column added to the
	 * base load must be added here too.
	 */
	public void load(ResultSet set) throws SQLException {
		setId(set.getLong(getPrefix() + "_" + ID));
		setCode(set.getString(getPrefix() + "_" + CODE));
		name = set.getString(getPrefix() + "_" + NAME);
		setOnDate(set.getDate(getPrefix() + "_" + ON_DATE));
		setOffDate(set.getDate(getPrefix() + "_" + OFF_DATE));
	}
}
