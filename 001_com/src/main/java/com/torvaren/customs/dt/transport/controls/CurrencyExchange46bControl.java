/*
 * Applies the currency exchange control to the insurance46CostCurrency attribute group.
 */
package com.torvaren.customs.dt.transport.controls;

public class CurrencyExchange46bControl extends CurrencyExchangeControl {
	@Override
	protected String getPrefix() {
		return "insurance46CostCurrency";
	}
}
