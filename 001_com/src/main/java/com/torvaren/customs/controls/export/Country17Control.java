/*
 * Directs CountryControl's region reset to the recipient region code.
 */
package com.torvaren.customs.controls.export;

public class Country17Control extends CountryControl  {

	public String getRegion() {
		return "recipientRegion.code";
	}

	
}
