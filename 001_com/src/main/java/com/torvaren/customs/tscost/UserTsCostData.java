/*
 * Holds one user-entered cost record for a nomenclature item: classification number, code, name,
 * cost, validity dates, currency, country and unit, plus a calculated customs cost, a quantity and
 * a list of error messages. The constructor replaces null values with defaults (0 for cost, 1 for
 * goods quantity, empty strings for the code fields). equals and hashCode use the eleven
 * constructor-set fields, so the calculated cost, quantity and errors never affect equality.
 */
package com.torvaren.customs.tscost;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserTsCostData {
	
	/**
	 * Primitive, so it has no null case; equals compares it with != and hashCode adds it directly.
	 */
	private int clazz; 
	private String nomenclatureCode; 
	private String name;
	/**
	 * There is no setter and the constructor maps null to 0, so cost is never null after
	 * construction.
	 */
	private Double cost; 
	private Date onDate; 
	private Date offDate;
	private String currencyAlpha3;
	private String countryAlpha2;
	private String unitShort;
	private String unitCode;
	/**
	 * Only set through its setter and null until then; it is left out of equals and hashCode.
	 */
	private Double calcCustCost;
	/**
	 * The constructor defaults this to 1 when given null, but the setter can later store any
	 * value, including null.
	 */
	private Double goodsQuantity;
	/**
	 * Starts empty and only grows through addError; it is not part of equality, so records with
	 * different errors can still be equal.
	 */
	private List<String> dataErrors = new ArrayList<String>();
	/**
	 * Separate from goodsQuantity: it is null until set and takes no part in equals or hashCode.
	 */
	private Double quantity;
	
	/**
	 * Returns the live list, so anything a caller adds to it is added to this record too.
	 */
	public List<String> getDataErrors() {
		return dataErrors;
	}

	public void addError(String er) {
		this.dataErrors.add(er);
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getCalcCustCost() {
		return calcCustCost;
	}

	public void setCalcCustCost(Double calcCustCost) {
		this.calcCustCost = calcCustCost;
	}
	
	public String getUnitShort() {
		return unitShort;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public String getUnitCode()
	{
		return this.unitCode;
	}
	
	public int getClazz()
	{
		return this.clazz;
	}
	
	public String getNomenclatureCode()
	{
		return this.nomenclatureCode;
	}
	
	public String getName() {
		return name;
	}

	public Double getCost() {
		return cost;
	}

	public Date getOnDate() {
		return onDate;
	}

	public Date getOffDate() {
		return offDate;
	}

	public String getCurrencyAlpha3() {
		return currencyAlpha3;
	}

	public String getCountryAlpha2() {
		return countryAlpha2;
	}

	/**
	 * Dates, name and nomenclatureCode are stored as given and may be null. For example, passing
	 * null cost, null currency and null goodsQuantity yields cost 0.0, currency "" and
	 * goodsQuantity 1.0.
	 */
	public UserTsCostData(int clazz, String nomenclatureCode, String name, Double cost, 
			Date onDate, Date offDate, String currencyAlpha3, String countryAlpha2,
			Double goodsQuantity, String unitCode, String unitShort)
	{
		this.clazz = clazz;
		this.nomenclatureCode = nomenclatureCode;
		this.name = name;
		this.cost = cost == null ? 0D : cost;
		this.onDate = onDate;
		this.offDate = offDate;
		this.currencyAlpha3 = currencyAlpha3 == null ? "" : currencyAlpha3;
		this.countryAlpha2 = countryAlpha2 == null ? "" : countryAlpha2;
		this.goodsQuantity = goodsQuantity == null ? 1D : goodsQuantity;
		this.unitCode = unitCode == null ? "" : unitCode;
		this.unitShort = unitShort == null ? "" : unitShort;
	}

	/**
	 * Starts at 1 and, for each field in turn, multiplies by 31 and adds the field's hash, with
	 * null counting as 0. Starting with clazz 2 gives 31*1+2=33 before cost is folded in. Int
	 * overflow wraps silently.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + clazz;
		result = prime * result + ((cost == null) ? 0 : cost.hashCode());
		result = prime * result
				+ ((countryAlpha2 == null) ? 0 : countryAlpha2.hashCode());
		result = prime * result
				+ ((currencyAlpha3 == null) ? 0 : currencyAlpha3.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((nomenclatureCode == null) ? 0
				: nomenclatureCode.hashCode());
		result = prime * result + ((offDate == null) ? 0 : offDate.hashCode());
		result = prime * result + ((onDate == null) ? 0 : onDate.hashCode());
		result = prime * result
				+ ((goodsQuantity == null) ? 0 : goodsQuantity.hashCode());
		result = prime * result
				+ ((unitShort == null) ? 0 : unitShort.hashCode());
		result = prime * result + ((unitCode == null) ? 0 : unitCode.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so subclass instances are never equal. Double fields
	 * use Double.equals, which treats 0.0 and -0.0 as different and NaN as equal to NaN.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserTsCostData other = (UserTsCostData) obj;
		if (clazz != other.clazz)
			return false;
		if (cost == null) {
			if (other.cost != null)
				return false;
		} else if (!cost.equals(other.cost))
			return false;
		if (countryAlpha2 == null) {
			if (other.countryAlpha2 != null)
				return false;
		} else if (!countryAlpha2.equals(other.countryAlpha2))
			return false;
		if (currencyAlpha3 == null) {
			if (other.currencyAlpha3 != null)
				return false;
		} else if (!currencyAlpha3.equals(other.currencyAlpha3))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (nomenclatureCode == null) {
			if (other.nomenclatureCode != null)
				return false;
		} else if (!nomenclatureCode.equals(other.nomenclatureCode))
			return false;
		if (offDate == null) {
			if (other.offDate != null)
				return false;
		} else if (!offDate.equals(other.offDate))
			return false;
		if (onDate == null) {
			if (other.onDate != null)
				return false;
		} else if (!onDate.equals(other.onDate))
			return false;
		if (goodsQuantity == null) {
			if (other.goodsQuantity != null)
				return false;
		} else if (!goodsQuantity.equals(other.goodsQuantity))
			return false;
		if (unitShort == null) {
			if (other.unitShort != null)
				return false;
		} else if (!unitShort.equals(other.unitShort))
			return false;
		if (unitCode == null) {
			if (other.unitCode != null)
				return false;
		} else if (!unitCode.equals(other.unitCode))
			return false;
		return true;
	}

	/**
	 * Unlike the constructor, this applies no default, and because the field takes part in equals
	 * and hashCode, setting it changes both.
	 */
	public void setGoodsQuantity(Double goodsQuantity)
	{
		this.goodsQuantity = goodsQuantity;
	}

	public Double getGoodsQuantity()
	{
		return this.goodsQuantity;
	}
}
