/*
 * Supplies the inherited ComputeSumControl with m4g16 as the target property and m4g12 through
 * m4g15 as the source properties.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.dcc1.ComputeSumControl;

public class M4ComputeG16Control extends ComputeSumControl {

	protected static final String[] sumProperties = {"m4g12", "m4g13", "m4g14", "m4g15"};

	protected String getPropertyOfSum() {
		return "m4g16";
	}

	protected String[] getSumProperties() {
		return sumProperties;
	}
}
