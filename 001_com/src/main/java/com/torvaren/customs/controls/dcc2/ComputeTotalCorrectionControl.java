/*
 * Keeps totalCorrection as the inherited summing control's result over the batch correction and
 * the commercial service correction, giving that control only the target name and the two source
 * field names.
 */
package com.torvaren.customs.controls.dcc2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.dcc1.ComputeSumControl;

/**
 * Вычисляет поле: Конечный коэффициент
 * 
 *
 */
public class ComputeTotalCorrectionControl extends ComputeSumControl implements Control {

	protected static final String[] sumProperties = new String[] {
			"correctionBatch", "correctionCommercialService" };

	@Override
	protected String getPropertyOfSum() {
		return "totalCorrection";
	}

	@Override
	protected String[] getSumProperties() {
		return sumProperties;
	}
}
