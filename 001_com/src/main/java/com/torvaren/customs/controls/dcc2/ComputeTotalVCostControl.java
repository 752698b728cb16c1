/*
 * Keeps totalVCost as the inherited summing control's result over the listed additional cost
 * fields, from transportation through other outlays. Four of these fields are the ones
 * MakeMinusSumControl forces to be non-positive.
 */
package com.torvaren.customs.controls.dcc2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.dcc1.ComputeSumControl;

/**
 * Вычисляет поле: Сумма
 * 
 *
 */
public class ComputeTotalVCostControl extends ComputeSumControl implements Control {
	
	protected static final String[] sumProperties = new String[] {
	"sumTransportation", "shipmentCost", "insuranceCost", "commission", "benefit", "additionalCost", "dutyPayments", 
	 "otherOutlay"};

	@Override
	protected String getPropertyOfSum() {
		return "totalVCost";
	}

	@Override
	protected String[] getSumProperties() {
		return sumProperties;
	}
	
	
}
