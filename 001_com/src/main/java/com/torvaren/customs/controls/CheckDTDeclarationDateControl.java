/*
 * Sets both currencies of a declaration after its date changes. Request parameters are applied to
 * the form kept in session under "_form", and the customs-cost currency code and the payment
 * currency code are set on its instance. The instance is then stored, and a Choice repeating both
 * values is returned for the page.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CheckDTDeclarationDateControl implements Control {

	/**
	 * Контрол выбора даты
	 * установка по умолчанию валюты таможенной стоимости и валюты платежа на дату ДТ
	 */

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");		
		form.update(param);
		Instance dec=form.getInstance();
		
		//валюта таможенной стоимости по умолчанию на дату валюты по умолчанию
		Date date= CurrencyUtil.getDefaultCurrencyDate(dec);		
		// The customs-cost currency is resolved for the date from
		// CurrencyUtil.getDefaultCurrencyDate, not for DTdeclarationDate, so the two codes can
		// come from different dates.
		Util.set(dec, CurrencyUtil.getDefaultCurrencyAlpha3Code(date), "CustCostCurrencyCode.alpha3");
		
		//валюта платежа DT
		Date dateDT=(Date)Util.get(dec, "DTdeclarationDate");		
		Util.set(dec, CurrencyUtil.getDigitCodeByDate(dateDT), "dutiesCurrency.code");
		
		dec.store();
				
		Choice ch = new Choice();
		// Each CurrencyUtil call is repeated here rather than read back from the stored instance.
		ch.add("CustCostCurrencyCode.alpha3", "", CurrencyUtil.getDefaultCurrencyAlpha3Code(date), 0);
		ch.add("dutiesCurrency.code", "", CurrencyUtil.getDigitCodeByDate(dateDT), 0);
		
		def.addChoice(ch);		
		return def;
	}	
}
