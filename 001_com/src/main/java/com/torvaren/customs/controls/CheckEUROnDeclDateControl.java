/*
 * Reuses the USD rate check with code 978 against the currencyExchangeEUROnDeclDate rate field.
 */
package com.torvaren.customs.controls;

public class CheckEUROnDeclDateControl extends CheckUSDControl {

	@Override
	protected String getCurrName() {
		return "currencyExchangeEUROnDeclDate.currency";
	}

	@Override
	protected String getCode() {
		return "978";
	}
	
}
