/*
 * Defines the contract each field control implements: given the engine context, the Struts
 * mapping, the servlet request and response and the parsed parameters, it returns a JSONDefinition
 * for the page. The constants name shared attributes, such as the exchange-rate attributes, and
 * the filter names OnOff and Current that implementations pass to filterByExample.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Constants;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public interface Control extends Constants {
	public static final String CURRENCY = "currency";
	
	public static final String IS_SYSTEM = "isSystem";
	
	public static final String CURRENCY_EXCHANGE = "currencyExchange";
	
	public static final String CURRENCY_EXCHANGE_EUR = "currencyExchangeEUR";
	
	public static final String CURRENCY_EXCHANGE_EUR_ON_DECL_DATE = "currencyExchangeEUROnDeclDate";
	
	public static final String CURRENCY_EXCHANGE_USD = "currencyExchangeUSD";
	
	public static final String CURRENCY_EXCHANGE_RUB = "currencyExchangeRUB";
	
	public static final String ON_OFF = "OnOff";

	public static final String CURRENT = "Current";
	
	/**
	 * The implementations shown also update the session form from param and may change model
	 * instances before returning.
	 */
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception;
}
