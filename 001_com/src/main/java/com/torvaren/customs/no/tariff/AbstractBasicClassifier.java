/*
 * Holds the id, code and validity dates common to the tariff classifier records, and fills them
 * from a JDBC row. Column labels are the record's prefix, an underscore and a field name from
 * NTConstants. The prefix must therefore be set before load is called.
 */
package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public abstract class AbstractBasicClassifier implements BasicClassifier {

	private String prefix = null;

	private Long id = null;

	private String code = null;

	private Date onDate = null;

	private Date offDate = null;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getOffDate() {
		return offDate;
	}

	public void setOffDate(Date offDate) {
		this.offDate = offDate;
	}

	public Date getOnDate() {
		return onDate;
	}

	public void setOnDate(Date onDate) {
		this.onDate = onDate;
	}

	/**
	 * With prefix "dt" this reads "dt_id", "dt_code", "dt_onDate" and "dt_offDate". An SQL NULL id
	 * comes back as 0, since getLong never returns null.
	 */
	public void load(ResultSet set) throws SQLException {
		id = set.getLong(getPrefix() + "_" + ID);
		code = set.getString(getPrefix() + "_" + CODE);
		onDate = set.getDate(getPrefix() + "_" + ON_DATE);
		offDate = set.getDate(getPrefix() + "_" + OFF_DATE);
	}

}
