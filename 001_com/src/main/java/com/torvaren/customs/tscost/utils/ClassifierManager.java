/*
 * Holds one helper for each of the unit, country and currency classifiers, built once per Context,
 * and sends each conversion to the helper chosen by a ClassifierHelpers value.
 */
package com.torvaren.customs.tscost.utils;

import com.torvaren.ujs.engine.Context;

import java.util.Date;

public class ClassifierManager {
	ClassifierHelper unitHelper;
	ClassifierHelper countryHelper;
	ClassifierHelper currencyHelper;

	/**
	 * Each helper keeps its own cache, so reusing one manager reuses its cached answers.
	 */
	public ClassifierManager(Context ctx) {
		unitHelper = new UnitClassifierHelper(ctx);
		countryHelper = new CountryClassifierHelper(ctx);
		currencyHelper = new CurrencyClassifierHelper(ctx);
	}

	public String convertValue(ClassifierHelpers helper, String convertableValue, Date date) throws Exception {
		ClassifierHelper tempHelper;
		// A null helper matches no branch and ends in the exception instead of a
		// NullPointerException.
		if (helper == ClassifierHelpers.UNIT)
			tempHelper = unitHelper;
		else if (helper == ClassifierHelpers.COUNTRY)
			tempHelper = countryHelper;
		else if (helper == ClassifierHelpers.CURRENCY)
			tempHelper = currencyHelper;
		else
			throw new Exception("There is no corresponded helper");
		return tempHelper.convertCode(convertableValue, date);
	}
}
