package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row read from dnt_ columns. AdditionalDocReg also reads dnt_groups, a column this class does not
 * load.
 */
public class DocNoTariff extends AbstractBasicClassifier {

	private String noTariffListCode = null;

	private String kindCode = null;

	private String subTypeCode = null;

	private String registrationDocCode = null;

	private String addRegistrationDocCode = null;

	public DocNoTariff() {
		setPrefix(DOC_NO_TARIFF_PREFIX);
	}

	/**
	 * @return the addRegistrationDocCode
	 */
	public String getAddRegistrationDocCode() {
		return addRegistrationDocCode;
	}

	/**
	 * @param addRegistrationDocCode
	 *            the addRegistrationDocCode to set
	 */
	public void setAddRegistrationDocCode(String addRegistrationDocCode) {
		this.addRegistrationDocCode = addRegistrationDocCode;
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
	 * After the base columns this reads dnt_notarifflistcode, dnt_kindCode, dnt_subTypeCode,
	 * dnt_registrationDocCode and dnt_addRegistrationDocCode. The query must select all of them,
	 * since a missing column makes getString throw SQLException.
	 */
	public void load(ResultSet set) throws SQLException {
		super.load(set);
		setNoTariffListCode(set.getString(getPrefix() + "_"
				+ NO_TARIFF_LIST_CODE));
		setKindCode(set.getString(getPrefix() + "_" + KIND_CODE));
		setSubTypeCode(set.getString(getPrefix() + "_" + SUB_TYPE_CODE));
		setRegistrationDocCode(set.getString(getPrefix() + "_"
				+ REGISTRATION_DOC_CODE));
		setAddRegistrationDocCode(set.getString(getPrefix() + "_"
				+ ADD_REGISTRATION_DOC_CODE));
	}
}
