/*
 * Handles a form request for DCC forms. After syncing the session form from the request, it checks
 * that the selected currency has exactly one classifier record valid on the global date, then
 * looks up that currency in the currencyRate classifier. A unique rate is written to both
 * currencyRate.currency and currencyExchange.currency in the instance, the request parameters and
 * one JSON choice. Whenever the currency check passes, a missing currencyRatio is set to 1.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

/**
 * для DCC - заполняет поля currencyRate.currency и currencyExchange.currency значением из классификатора курсов,
 * запись которого соответствует выбранной валюте и действительна на глобальную дату
 *
 */
public class Currency22ControlDCC implements Control, PaymentConstants {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Date globalDate = Util.getGlobalDate(request);
		JSONDefinition json = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance dec = form.getInstance();
		Type type = dec.getType();
		Attribute attr = type.getAttribute("currency");
		// Both the currency and currencyRate attributes must be available on the form's type;
		// otherwise nothing is filled.
		if (!type.isAvailable(attr)) { return json; }
		Attribute currencyRateAttribute = type.getAttribute("currencyRate");
		if (!type.isAvailable(currencyRateAttribute)) { return json; }
		// определяем, действительна ли валюта, выбранная в поле
		PredictableType pt = (PredictableType) ((ComponentAttribute)attr).getBasisType();
		Instance in = pt.newInstance();
		Util.copy((Instance)Util.get(dec, "currency"), in);
		Util.set(in, globalDate, "onDate");
		Util.set(in, globalDate, "offDate");
		Collection<Instance> col = pt.filterByExample("OnOff", in).getInstances();
		// None or several matching records end the request with an empty response.
		if (col.size() == 0 || col.size() > 1) return json;
		// определяем, есть ли надлежащие данные в классификаторе курсов (currencyRate)
		String code = (String)Util.get(in, "code");
		pt = (PredictableType) ((ComponentAttribute)currencyRateAttribute).getBasisType();
		in = pt.newInstance();
		Util.set(in, code, "code");
		Util.set(in, globalDate, "onDate");
		Util.set(in, globalDate, "offDate");
		col = pt.filterByExample("Current", in).getInstances();
		Choice ch = new Choice();
    String prefix = (form.getPrefix() != null && form.getPrefix().length() != 0) ? form.getPrefix() + "." : "";
		// When no unique rate exists, the rate fields keep their values, but the ratio default
		// below still applies.
		if (col.size() == 1) {
		  in = col.iterator().next();
	    ch.add("currencyRate.currency", "", Util.get(in, "currency"), 0);
	    ch.add("currencyExchange.currency", "", Util.get(in, "currency"), 0);
	    json.addChoice(ch);
	    Util.set(dec, Util.get(in, "currency"), "currencyRate.currency");	    
	    Util.set(dec, Util.get(in, "currency"), "currencyExchange.currency");
	    param.put(prefix + "currencyRate" + "." + "currency", Format.c(Util.get(in, "currency")));
	    param.put(prefix + "currencyExchange" + "." + "currency", Format.c(Util.get(in, "currency")));
		}
		// по умолч. заносим количество валют при необходимости
		if (Util.get(dec, "currencyRatio") == null) {
		  Util.set(dec, new Short((short)1), "currencyRatio");
      param.put(prefix + "currencyRatio", "1");
      ch.add("currencyRatio", "", "1", 0);
      if (json.getChoices().size() == 0) {
        json.addChoice(ch);
      }
		}
    return json;
	}
}
