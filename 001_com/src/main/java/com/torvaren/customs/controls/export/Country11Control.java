/*
 * Names the contractor region code as CountryControl's region field.
 */
package com.torvaren.customs.controls.export;

public class Country11Control extends CountryControl {

	public String getRegion() {
		return "contractorRegion.code";
	}
	

	
}
