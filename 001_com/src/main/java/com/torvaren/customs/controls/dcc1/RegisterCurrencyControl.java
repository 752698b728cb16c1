/*
 * Supplies the three names that Register23Control asks its subclasses for: currencyRate,
 * currency.code and currencyRate.currency.
 */
package com.torvaren.customs.controls.dcc1;

import com.torvaren.customs.controls.Register23Control;

public class RegisterCurrencyControl extends Register23Control{
	protected String getCurrComponentName(){
		return "currencyRate";
	}
	
	protected String getCurrCodeName(){
		return "currency.code";
	}
	
	protected String getCurrName(){
		return "currencyRate.currency";
	}
}
