/*
 * Supplies ComputeSumControl with the five m2g14 properties and the target name m2g15 through its
 * two overridden getters.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.dcc1.ComputeSumControl;

public class M23ComputeG15Control extends ComputeSumControl implements Control {
	protected static final String[] sumProperties = new String[] {"m2g14a", "m2g14b", "m2g14v", "m2g14g", "m2g14d"};
	protected String getPropertyOfSum(){
		return "m2g15";
	}
	protected String[] getSumProperties(){
		return sumProperties;
	}
}
