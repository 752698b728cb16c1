/*
 * Matches CurrencyClassifier records on "code" and returns their "name", using the lookup and
 * cache in ClassifierHelper.
 */
package com.torvaren.customs.tscost.utils;

import com.torvaren.ujs.engine.Context;

public class CurrencyClassifierHelper extends ClassifierHelper {
	public CurrencyClassifierHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public String getClassifierName() {
		return "CurrencyClassifier";
	}

	@Override
	public String getConvertFromFieldName() {
		return "code";
	}

	@Override
	public String getConvertToFieldName() {
		return "name";
	}

}
