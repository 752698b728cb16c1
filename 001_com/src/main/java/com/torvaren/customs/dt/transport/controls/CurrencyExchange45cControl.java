/*
 * Applies the currency exchange control to the load45CostCurrency attribute group.
 */
package com.torvaren.customs.dt.transport.controls;

public class CurrencyExchange45cControl extends CurrencyExchangeControl {
	@Override
	protected String getPrefix() {
		return "load45CostCurrency";
	}
}
