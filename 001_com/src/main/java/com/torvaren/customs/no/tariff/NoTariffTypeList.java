package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row read from nttl_ columns, holding kind, sub type and no-tariff list codes.
 */
public class NoTariffTypeList extends AbstractBasicClassifier {

	private String kindCode = null;

	private String subTypeCode = null;

	private String noTariffListCode = null;

	public NoTariffTypeList() {
		setPrefix(NO_TARIFF_TYPE_LIST_PREFIX);
	}

	/**
	 * @return the kindCode
	 */
	public String getKindCode() {
		return kindCode;
	}

	/**
	 * @param kindCode
	 *            the kindCode to set
	 */
	public void setKindCode(String kindCode) {
		this.kindCode = kindCode;
	}

	/**
	 * @return the subTypeCode
	 */
	public String getSubTypeCode() {
		return subTypeCode;
	}

	/**
	 * @param subTypeCode
	 *            the subTypeCode to set
	 */
	public void setSubTypeCode(String subTypeCode) {
		this.subTypeCode = subTypeCode;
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

	@Override
	public void load(ResultSet set) throws SQLException {
		// After the base columns this reads nttl_notarifflistcode, nttl_kindCode and
		// nttl_subTypeCode.
		super.load(set);
		setNoTariffListCode(set.getString(getPrefix() + "_"
				+ NO_TARIFF_LIST_CODE));
		setKindCode(set.getString(getPrefix() + "_" + KIND_CODE));
		setSubTypeCode(set.getString(getPrefix() + "_" + SUB_TYPE_CODE));
	}
}
