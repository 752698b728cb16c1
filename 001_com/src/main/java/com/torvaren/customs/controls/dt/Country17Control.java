/*
 * A country control variant whose getRegion returns the DestinationCountryRegion.code path.
 */
package com.torvaren.customs.controls.dt;

import com.torvaren.customs.controls.export.CountryControl;

public class Country17Control extends CountryControl {
	@Override
	public String getRegion() {
		return "DestinationCountryRegion.code";
	}
}
