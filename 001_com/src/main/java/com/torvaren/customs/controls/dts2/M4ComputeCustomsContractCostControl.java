/*
 * Applies the same contract cost calculation as the M23 variant, reading m4customsRubCost and
 * writing m4customsContractCost.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;

public class M4ComputeCustomsContractCostControl extends CustomsContractCostControl implements Control {

	protected String getCustomsContractCost() {
		return "m4customsContractCost";
	}

	protected String getCustomsRubCost() {
		return "m4customsRubCost";
	}
}
