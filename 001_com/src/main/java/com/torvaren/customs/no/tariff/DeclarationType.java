/*
 * Declaration type classifier, loaded with prefix "dt". It adds a kind code to the named
 * classifier fields and can carry a list of no-tariff lists.
 */
package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DeclarationType extends AbstractClassifier {

	private String kindCode = null;

	private List<NoTariffList> noTariffList = null;

	public DeclarationType() {
		setPrefix(DECLARATION_TYPE_PREFIX);
	}

	public String getKindCode() {
		return kindCode;
	}

	public void setKindCode(String kindCode) {
		this.kindCode = kindCode;
	}

	public List<NoTariffList> getNoTariffList() {
		return noTariffList;
	}

	public void setNoTariffList(List<NoTariffList> noTariffList) {
		this.noTariffList = noTariffList;
	}

	@Override
	public void load(ResultSet set) throws SQLException {
		// Reads "dt_kindCode" after the named fields. The no-tariff list is left untouched by load
		// and must be set separately.
		super.load(set);
		setKindCode(set.getString(getPrefix() + "_" + KIND_CODE));
	}
}
