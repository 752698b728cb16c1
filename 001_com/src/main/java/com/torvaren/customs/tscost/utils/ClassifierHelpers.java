/*
 * Selects which of the three classifier helpers ClassifierManager.convertValue uses.
 */
package com.torvaren.customs.tscost.utils;

public enum ClassifierHelpers {
	COUNTRY, UNIT, CURRENCY;
}
