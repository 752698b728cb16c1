/*
 * Matches CountryClassifier records on "alpha2" and returns their "name", using the lookup and
 * cache in ClassifierHelper.
 */
package com.torvaren.customs.tscost.utils;

import com.torvaren.ujs.engine.Context;

public class CountryClassifierHelper extends ClassifierHelper {
	public CountryClassifierHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public String getClassifierName() {
		return "CountryClassifier";
	}

	@Override
	public String getConvertFromFieldName() {
		return "alpha2";
	}

	@Override
	public String getConvertToFieldName() {
		return "name";
	}

}
