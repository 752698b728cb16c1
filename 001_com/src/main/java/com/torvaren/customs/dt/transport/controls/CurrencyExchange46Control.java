/*
 * Applies the currency exchange control to the transportation46CostCurrency attribute group.
 */
package com.torvaren.customs.dt.transport.controls;

public class CurrencyExchange46Control extends CurrencyExchangeControl {
	@Override
	protected String getPrefix() {
		return "transportation46CostCurrency";
	}
}
