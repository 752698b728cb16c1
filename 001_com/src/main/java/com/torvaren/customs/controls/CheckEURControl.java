/*
 * Reuses the USD rate check with the EUR rate field and currency code 978.
 */
package com.torvaren.customs.controls;

public class CheckEURControl extends CheckUSDControl {

	@Override
	protected String getCurrName() {
		return "currencyExchangeEUR.currency";
	}

	@Override
	protected String getCode() {
		return "978";
	}

}
