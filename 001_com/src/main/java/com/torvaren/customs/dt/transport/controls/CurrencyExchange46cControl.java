/*
 * Applies the currency exchange control to the load46CostCurrency attribute group.
 */
package com.torvaren.customs.dt.transport.controls;

public class CurrencyExchange46cControl extends CurrencyExchangeControl {
	@Override
	protected String getPrefix() {
		return "load46CostCurrency";
	}
}
