/*
 * Binds the contract cost calculation to m2customsRubCost as its source and m2customsContractCost
 * as its target.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;

public class M23ComputeCustomsContractCostControl extends CustomsContractCostControl implements Control {

	protected String getCustomsContractCost() {
		return "m2customsContractCost";
	}

	protected String getCustomsRubCost() {
		return "m2customsRubCost";
	}
}
