package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Row read from ntl_ columns. load does not fill noTariff, conditions or groups, so they stay null
 * until set.
 */
public class NoTariffList extends AbstractBasicClassifier {

	private String longName = null;

	private String doc = null;

	private String info = null;

	private List<NoTariff> noTariff = null;

	private List<AdditionalCondition> conditions = null;

	private List<Group> groups = null;

	/**
	 * Defaults to false, and load never sets it.
	 */
	private boolean documentsPresented; 

	public NoTariffList() {
		setPrefix(NO_TARIFF_LIST_PREFIX);
	}

	/**
	 * @return the doc
	 */
	public String getDoc() {
		return doc;
	}

	/**
	 * @param doc
	 *            the doc to set
	 */
	public void setDoc(String doc) {
		this.doc = doc;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @param info
	 *            the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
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

	/**
	 * @return the noTariff
	 */
	public List<NoTariff> getNoTariff() {
		return noTariff;
	}

	/**
	 * @param noTariff
	 *            the noTariff to set
	 */
	public void setNoTariff(List<NoTariff> noTariff) {
		this.noTariff = noTariff;
	}

	/**
	 * @return the conditions
	 */
	public List<AdditionalCondition> getConditions() {
		return conditions;
	}

	/**
	 * @param conditions
	 *            the conditions to set
	 */
	public void setConditions(List<AdditionalCondition> conditions) {
		this.conditions = conditions;
	}

	/**
	 * @return the groups
	 */
	public List<Group> getGroups() {
		return groups;
	}

	/**
	 * @param groups
	 *            the groups to set
	 */
	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	public void setDocumentsPresented(boolean documentsPresented) {
		this.documentsPresented = documentsPresented;
	}

	public boolean isDocumentsPresented() {
		return documentsPresented;
	}
	
	public void load(ResultSet set) throws SQLException {
		// After the base columns this reads ntl_longName, ntl_doc and ntl_info.
		super.load(set);
		setLongName(set.getString(getPrefix() + "_" + LONG_NAME));
		setDoc(set.getString(getPrefix() + "_" + DOC));
		setInfo(set.getString(getPrefix() + "_" + INFO));
	}
}
