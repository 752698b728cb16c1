/*
 * Initialises a new DCC1 document: it sets three dates, the description, a USD exchange rate and a
 * default currency, then settings, unique key, the DCC1 number, user ID and filler identity-card
 * country. Unlike the cargo and DT chains, settings run only after the date, exchange and currency
 * steps. Any exception stops the steps after it.
 */
package com.torvaren.customs.condition.activity.declarations;

import com.torvaren.customs.condition.activity.SetCurrentDate;
import com.torvaren.customs.condition.activity.SetCurrentExchangeUSD;
import com.torvaren.customs.condition.activity.SetDcc1Number;
import com.torvaren.customs.condition.activity.SetDefaultCurrency;
import com.torvaren.customs.condition.activity.SetFillerIdentityCardCountry;
import com.torvaren.customs.condition.activity.SetGlobalInstance;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.condition.activity.SetUniqueKey;
import com.torvaren.customs.condition.activity.SetUserID;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

/**
 * @alias SetDcc1New
 */
public class SetDcc1New implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

        // The six-argument overload of SetCurrentDate is called with "CurrencyDate" and false,
        // then with "DccCreationDate" and false; the usual five-argument call follows.
        new SetCurrentDate().process(ctx,mapping,request,response,param,"CurrencyDate",false);

		new SetCurrentDate().process(ctx, mapping, request, response, param, "DccCreationDate", false);

		new SetCurrentDate().process(ctx, mapping, request, response, param);

        SetGlobalInstance.setDescription(request, ctx);

        // The USD variant of the exchange activity is used here, not SetCurrentExchange.
        new SetCurrentExchangeUSD().process(ctx,mapping,request,response,param);

		// код валюты
        new SetDefaultCurrency().process(ctx,mapping,request,response,param);

		// Settings run after the date, exchange and currency steps.
		new SetSettings().process(ctx, mapping, request, response, param);

		// Внутренний номер
		new SetUniqueKey().process(ctx,mapping,request,response,param);

        // Регистрационный номер
        new SetDcc1Number().process(ctx, mapping, request, response, param);

        // Таможенный код
        new SetUserID().process(ctx, mapping, request, response, param);
        
		// Код страны удостоверения личности Заполнившего
		new SetFillerIdentityCardCountry().process(ctx, mapping, request, response, param);
    }
}
