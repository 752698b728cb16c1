/*
 * Record for an additional registration document, loaded with prefix "adr" plus an optional group
 * code taken from a column under another prefix.
 */
package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AdditionalDocReg extends AbstractBasicClassifier {

	private String longName = null;

	private String registrationDocCode = null;

	private RegistrationDoc registrationDocs = null;

	private String group = null;

	private boolean isAddGroup = false;

	/**
	 * The flag fixed here decides whether load also reads a group column, so it must match the
	 * columns the query returns.
	 */
	public AdditionalDocReg(boolean isAddGroup) {
		setPrefix(NTConstants.ADDITIONAL_DOC_REG_PREFIX);
		this.isAddGroup = isAddGroup;
	}

	/**
	 * @return the registrationDocCode
	 */
	public String getRegistrationDocCode() {
		return registrationDocCode;
	}

	/**
	 * @param registrationDocCode
	 *            the registrationDocCode to set
	 */
	public void setRegistrationDocCode(String registrationDocCode) {
		this.registrationDocCode = registrationDocCode;
	}

	/**
	 * @return the longName
	 */
	public String getLongName() {
		return longName;
	}

	/**
	 * @param longName
	 *            the longName to set
	 */
	public void setLongName(String longName) {
		this.longName = longName;
	}

	public RegistrationDoc getRegistrationDocs() {
		return registrationDocs;
	}

	public void setRegistrationDocs(RegistrationDoc registrationDocs) {
		this.registrationDocs = registrationDocs;
	}

	public boolean isAddGroup() {
		return isAddGroup;
	}

	public void setAddGroup(boolean isAddGroup) {
		this.isAddGroup = isAddGroup;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void load(ResultSet set) throws SQLException {
		// The group column is labelled with the "dnt" prefix ("dnt_groups"), not this record's own
		// "adr" prefix, so it comes from a joined row.
		if (isAddGroup) {
			setGroup(set.getString(NTConstants.DOC_NO_TARIFF_PREFIX + "_"
					+ NTConstants.GROUPS));
		}
		// After the base fields it reads "adr_longName" and "adr_registrationDocCode". The linked
		// RegistrationDoc is never set by load and stays null until setRegistrationDocs is called.
		super.load(set);
		setLongName(set.getString(getPrefix() + "_" + LONG_NAME));
		setRegistrationDocCode(set.getString(getPrefix() + "_"
				+ REGISTRATION_DOC_CODE));
	}
}
