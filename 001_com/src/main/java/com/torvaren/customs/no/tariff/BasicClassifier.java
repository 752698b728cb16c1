package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Extends the constants so implementations can use the column suffixes unqualified.
 */
public interface BasicClassifier extends NTConstants {

	/**
	 * Fills fields from the current row, reading columns named getPrefix() + "_" + suffix. The
	 * prefix must be set first.
	 */
	public void load(ResultSet set) throws SQLException;

	/**
	 * @return the id
	 */
	public Long getId();

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id);

	/**
	 * @return the code
	 */
	public String getCode();

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code);

	/**
	 * @return the onDate
	 */
	public Date getOnDate();

	/**
	 * @param onDate
	 *            the onDate to set
	 */
	public void setOnDate(Date onDate);

	/**
	 * @return the offDate
	 */
	public Date getOffDate();

	/**
	 * @param offDate
	 *            the offDate to set
	 */
	public void setOffDate(Date offDate);

	public String getPrefix();

	public void setPrefix(String prefix);
}
