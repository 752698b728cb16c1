package com.torvaren.customs.no.tariff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Запрос о нетарифных мерах для товара ЭПИ/ТД (код ТН ВЭД и дата)
 * и его результат: списки мер {@link TDNoTariffList}.
 */
public class TDNoTariffObject {

	private String nomenclature = null;

	private Date date = null;

	private List<String> errors = new ArrayList<String>();

	private List<TDNoTariffList> noTariffList = null;

	/**
	 * @return the nomenclature
	 */
	public String getNomenclature() {
		return nomenclature;
	}

	/**
	 * @param nomenclature
	 *            the nomenclature to set
	 */
	public void setNomenclature(String nomenclature) {
		this.nomenclature = nomenclature;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @param er
	 *            the error message to add
	 */
	public void addError(String er) {
		errors.add(er);
	}

	/**
	 * @return the errors
	 */
	public List<String> getErrors() {
		return errors;
	}

	/**
	 * @return the lists of measures found (for the page)
	 */
	public List<TDNoTariffList> getNoTariffList() {
		return noTariffList;
	}

	/**
	 * @param noTariffList
	 *            the lists of measures found
	 */
	public void setNoTariffList(List<TDNoTariffList> noTariffList) {
		this.noTariffList = noTariffList;
	}
}
