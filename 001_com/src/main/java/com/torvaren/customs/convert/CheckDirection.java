/*
 * Convert condition comparing the direction annotations of two instance types. It reports false
 * only when both sides carry a direction and their first values differ, so missing or empty
 * annotations count as a match.
 */
package com.torvaren.customs.convert;

import org.configurator.Instance;
import org.configurator.Type;

public class CheckDirection implements ConvertCondition {

	@Override
	public boolean convert(Instance src, Instance dest) {
		// For each side a checkDirection annotation takes precedence over direction.
		Type from = src.getType();
		Type to = dest.getType();
		// check direction
		String[] tmp1 = from.getAnnotation("checkDirection") == null ? from.getAnnotation("direction") : from.getAnnotation("checkDirection");
		String[] tmp2 = to.getAnnotation("checkDirection") == null ? to.getAnnotation("direction") : to.getAnnotation("checkDirection");
		if (tmp1 != null && tmp2 != null
			&& tmp1.length != 0 && tmp2.length != 0
			&& !tmp1[0].equals(tmp2[0])) {
			return false;			
		}
		return true;		
	}

}
