/*
 * Matches the "unitExcise" field, falling back to SynchronizeControl's JSON when no short name
 * matches.
 */
package com.torvaren.customs.controls;

public class CheckUnitExciseControl extends CheckUnitDueControl {

	@Override
	protected boolean isNeed() {
		return true;
	}
	
	@Override
	protected String getUnitCompName(){
		return "unitExcise";
	}

}
