/*
 * Convert condition that accepts every source and destination pair.
 */
package com.torvaren.customs.convert;

import org.configurator.Instance;

public class YesAnyway implements ConvertCondition {

	@Override
	public boolean convert(Instance src, Instance dest) {
		return true;
	}

}
