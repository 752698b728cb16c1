/*
 * Directs CountryControl's region reset to the sender region code.
 */
package com.torvaren.customs.controls.export;

public class Country15Control extends CountryControl {

	public String getRegion() {
		return "senderRegion.code";
	}

}
