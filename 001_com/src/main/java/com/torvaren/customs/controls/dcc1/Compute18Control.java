/*
 * Gives ComputeSumControl eleven cost fields of a ware, whose total it reports and stores as
 * totalBCost; fields without a value add nothing.
 */
package com.torvaren.customs.controls.dcc1;

import com.torvaren.customs.controls.Control;

public class Compute18Control extends ComputeSumControl implements Control {
    protected static final String sumProperties[] = {
        "commissionCost",
        "containerCost",
        "stuffCost",
        "equipmentCost",
        "spendCost",
        "engineerCost",
        "licenseCost",
        "resale",
        "transportationCost",
        "shipmentCost",
        "insuranceCost"
    };

    protected String getPropertyOfSum() {
        return "totalBCost";
    }

    protected String[] getSumProperties() {
        return sumProperties;
    }
}
