package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row read from nt_ columns.
 */
public class NoTariff extends AbstractBasicClassifier {

	private String longName = null;

	private String nomenclatureCode = null;

	private String noTariffListCode = null;

	public NoTariff() {
		setPrefix(NO_TARIFF_PREFIX);
	}

	/**
	 * @return the nomenclatureCode
	 */
	public String getNomenclatureCode() {
		return nomenclatureCode;
	}

	/**
	 * @param nomenclatureCode
	 *            the nomenclatureCode to set
	 */
	public void setNomenclatureCode(String nomenclatureCode) {
		this.nomenclatureCode = nomenclatureCode;
	}

	/**
	 * @return the noTariffListCode
	 */
	public String getNoTariffListCode() {
		return noTariffListCode;
	}

	/**
	 * @param noTariffListCode
	 *            the noTariffListCode to set
	 */
	public void setNoTariffListCode(String noTariffListCode) {
		this.noTariffListCode = noTariffListCode;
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

	public void load(ResultSet set) throws SQLException {
		// After the base columns this reads nt_longName, nt_nomenclatureCode and
		// nt_notarifflistcode.
		super.load(set);
		setLongName(set.getString(getPrefix() + "_" + LONG_NAME));
		setNomenclatureCode(set.getString(getPrefix() + "_" + NOMENCLATURE_CODE));
		setNoTariffListCode(set.getString(getPrefix() + "_" + NO_TARIFF_LIST_CODE));
	}
}
