/*
 * Matches UnitClassifier records on "code" and returns their "name", using the lookup and cache in
 * ClassifierHelper.
 */
package com.torvaren.customs.tscost.utils;

import com.torvaren.ujs.engine.Context;

public class UnitClassifierHelper extends ClassifierHelper {
	public UnitClassifierHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public String getClassifierName() {
		return "UnitClassifier";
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
