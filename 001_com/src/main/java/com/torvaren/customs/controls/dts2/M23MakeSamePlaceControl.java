/*
 * Supplies MakeSamePlaceControl with m2g12vPlace as the sample place and three target place
 * properties.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;

public class M23MakeSamePlaceControl extends MakeSamePlaceControl implements Control {

	protected static final String[] targetPlaces = new String[] {"m2g12gPlace", "m2g14vPlace", "m2g14gPlace"};
	protected String getSamplePlace(){
		return "m2g12vPlace";
	}
	protected String[] getTargetPlaces(){
		return targetPlaces;
	}
}
