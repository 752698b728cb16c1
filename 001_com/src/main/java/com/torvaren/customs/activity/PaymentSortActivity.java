/*
 * Points the inherited sort at the "payments" collection and supplies "groupPayment" and
 * "mode.code" as its order names.
 */
package com.torvaren.customs.activity;

public class PaymentSortActivity extends DocsSortActivity {
    protected String getCollectionName() {
        return "payments";
    }

    protected String[] getNamesToOrder() {
        return new String[]{"groupPayment", "mode.code"};
    }


}
