/*
 * Feeds ComputeSumControl the three fields whose total becomes totalVCost; the shared control
 * reads, sums and writes them.
 */
package com.torvaren.customs.controls.dcc1;

import com.torvaren.customs.controls.Control;

/**
 * Расчет п. «Расходы после ввоза» (графа 22 ДТ)
 *
 */
public class Compute22Control extends ComputeSumControl implements Control {
	/**
	 * Their order does not matter, since each term is only added.
	 */
	protected static final String sumProperties[] = {
            "montageCost",
            "deliveryRBCost",
            "dutyCustomsCost"
        };

        protected String getPropertyOfSum() {
            return "totalVCost";
        }

        protected String[] getSumProperties() {
            return sumProperties;
        }
}
