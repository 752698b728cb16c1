/*
 * Binds the inherited CustomsContractCostControl to the m5 fields: m5customsContractCost as the
 * contract cost and m5customsRubCost as the rouble cost.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;

public class M5ComputeCustomsContractCostControl extends CustomsContractCostControl implements Control {

	protected String getCustomsContractCost() {
		return "m5customsContractCost";
	}

	protected String getCustomsRubCost() {
		return "m5customsRubCost";
	}
}
