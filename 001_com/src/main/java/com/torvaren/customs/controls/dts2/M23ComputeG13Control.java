/*
 * Supplies ComputeSumControl with the five m2g12 properties and the target name m2g13 through its
 * two overridden getters.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.dcc1.ComputeSumControl;

public class M23ComputeG13Control extends ComputeSumControl implements Control {
	protected static final String[] sumProperties = new String[] {"m2g12a", "m2g12b", "m2g12v", "m2g12g", "m2g12d"};
	protected String getPropertyOfSum(){
		return "m2g13";
	}
	protected String[] getSumProperties(){
		return sumProperties;
	}
}
