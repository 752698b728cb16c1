/*
 * Applies the currency exchange control to the insuranceCostCurrency attribute group.
 */
package com.torvaren.customs.dt.transport.controls;

public class CurrencyExchange45bControl extends CurrencyExchangeControl {
	@Override
	protected String getPrefix() {
		return "insuranceCostCurrency";
	}
}
