package com.torvaren.customs.no.tariff;

import java.util.List;

/**
 * Holder keyed by code and not loaded from a ResultSet. Both lists are null, not empty, until set,
 * so callers must check for null.
 */
public class Group {

	private String code = null;

	private List<AdditionalDocReg> additionalDocRegs = null;

	private List<RegistrationDoc> registrationDocs = null;

	public Group(String code) {
		this.code = code;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the additionalDocRegs
	 */
	public List<AdditionalDocReg> getAdditionalDocRegs() {
		return additionalDocRegs;
	}

	/**
	 * @param additionalDocRegs
	 *            the additionalDocRegs to set
	 */
	public void setAdditionalDocRegs(List<AdditionalDocReg> additionalDocRegs) {
		this.additionalDocRegs = additionalDocRegs;
	}

	/**
	 * @return the registrationDocs
	 */
	public List<RegistrationDoc> getRegistrationDocs() {
		return registrationDocs;
	}

	/**
	 * @param registrationDocs
	 *            the registrationDocs to set
	 */
	public void setRegistrationDocs(List<RegistrationDoc> registrationDocs) {
		this.registrationDocs = registrationDocs;
	}
}
