/*
 * Price-list row that Axis fills from the validator's svhGoods elements. Its fields start with a
 * capital G while the XML elements start with a small g. The static block therefore builds a
 * TypeDesc that pairs each field with its element name, and getTypeDesc hands it to Axis; the
 * accessors are plain.
 */
package com.privonor.pricevalidator.ws;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;

/**
 * A reference price of the price list: commodity code, description, price per unit, the period it is valid in,
 * currency, country of origin, lot volume and unit. The XML elements are named as the fields with a small g
 * ({@code gCode}, {@code gDOn}, ...), which the type description tells Axis.
 */
public class SvhGoods implements Serializable {

	/**
	 * Field names must stay equal to the entries of the fields array in the static block, which
	 * Axis uses to find the field for each element.
	 */
	private String GCode;
	private String GDescription;
	private BigDecimal GCost;
	private Calendar GDOn;
	private Calendar GDOff;
	private String GCurrencyAlpha3;
	private String GCountryAlpha2;
	private BigDecimal GVolParty;
	private String GUnitCode;
	private String GUnitShort;

	private static final TypeDesc typeDesc = new TypeDesc(SvhGoods.class, true);

	static {
		typeDesc.setXmlType(new QName("http://ws.pricevalidator.privonor.com/", "svhGoods"));
		String[] fields = {"GCode", "GDescription", "GCost", "GDOn", "GDOff", "GCurrencyAlpha3", "GCountryAlpha2", "GVolParty", "GUnitCode", "GUnitShort"};
		for (String field : fields) {
			ElementDesc element = new ElementDesc();
			element.setFieldName(field);
			// The XML name is a small g plus the field name without its first letter: GDOn becomes
			// gDOn, and GCurrencyAlpha3 becomes gCurrencyAlpha3.
			element.setXmlName(new QName("", "g" + field.substring(1)));
			// Each element may be missing from the reply; its field then stays null.
			element.setMinOccurs(0);
			typeDesc.addFieldDesc(element);
		}
	}

	/**
	 * Axis bean serializers look this static method up by name to read the field-to-element
	 * mapping.
	 */
	public static TypeDesc getTypeDesc() {
		return typeDesc;
	}

	public String getGCode() {
		return GCode;
	}

	public void setGCode(String GCode) {
		this.GCode = GCode;
	}

	public String getGDescription() {
		return GDescription;
	}

	public void setGDescription(String GDescription) {
		this.GDescription = GDescription;
	}

	public BigDecimal getGCost() {
		return GCost;
	}

	public void setGCost(BigDecimal GCost) {
		this.GCost = GCost;
	}

	public Calendar getGDOn() {
		return GDOn;
	}

	public void setGDOn(Calendar GDOn) {
		this.GDOn = GDOn;
	}

	public Calendar getGDOff() {
		return GDOff;
	}

	public void setGDOff(Calendar GDOff) {
		this.GDOff = GDOff;
	}

	public String getGCurrencyAlpha3() {
		return GCurrencyAlpha3;
	}

	public void setGCurrencyAlpha3(String GCurrencyAlpha3) {
		this.GCurrencyAlpha3 = GCurrencyAlpha3;
	}

	public String getGCountryAlpha2() {
		return GCountryAlpha2;
	}

	public void setGCountryAlpha2(String GCountryAlpha2) {
		this.GCountryAlpha2 = GCountryAlpha2;
	}

	public BigDecimal getGVolParty() {
		return GVolParty;
	}

	public void setGVolParty(BigDecimal GVolParty) {
		this.GVolParty = GVolParty;
	}

	public String getGUnitCode() {
		return GUnitCode;
	}

	public void setGUnitCode(String GUnitCode) {
		this.GUnitCode = GUnitCode;
	}

	public String getGUnitShort() {
		return GUnitShort;
	}

	public void setGUnitShort(String GUnitShort) {
		this.GUnitShort = GUnitShort;
	}
}
