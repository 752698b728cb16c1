/*
 * Configures MakeSamePlaceControl to copy m5g14place into m5g15place whenever m5g15place is null
 * or empty.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;

public class M5MakeSamePlaceControl extends MakeSamePlaceControl implements Control {

	protected static final String[] targetPlaces = {"m5g15place"};

	protected String getSamplePlace() {
		return "m5g14place";
	}

	protected String[] getTargetPlaces() {
		return targetPlaces;
	}
}
