/*
 * Applies the currency exchange control to the transportationCostCurrency attribute group.
 */
package com.torvaren.customs.dt.transport.controls;

public class CurrencyExchange45aControl extends CurrencyExchangeControl {
	@Override
	protected String getPrefix() {
		return "transportationCostCurrency";
	}
}
