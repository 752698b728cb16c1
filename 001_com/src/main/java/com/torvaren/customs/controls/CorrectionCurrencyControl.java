/*
 * Looks up the exchange rate of the correction currency valid on the request's global date and
 * writes it into corCurrencyExchange.currency. For a foreign currency it first confirms through
 * the OnOff filter that the currency is in the classifier on that date, then finds the rate by
 * code with the Current filter. For the default currency it sets the rate to 1 without any lookup.
 * The value goes three ways: a Choice for the page, the correction instance, and param under the
 * form's prefix, so later handling of the same request sees it.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

/**
 * Контрол вытаскивает курс и код валюты на дату в таблице TCurrCurrencyExchange 
 * по выбранному значению в поле Валюта в графе ГТД.
 * Если выбрана национальная валюта, то в поле курс валюты ставится значение 1
 */
public class CorrectionCurrencyControl implements Control, PaymentConstants {
	private static final Logger log = Logger.getLogger(CorrectionCurrencyControl.class);
	
	
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, 
		HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition json = new JSONDefinition();

		Date _date = Util.getGlobalDate(request);
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		Instance ch = form.getInstance();
		
		Type type = ch.getType();
		if (!CurrencyUtil.isDefaultCurrency((String)Util.get(ch, "corCurrency.code"))){
			Attribute attrWeight = type.getAttribute("corCurrency");
			// If either attribute is not available on this type, the control returns an empty
			// definition and changes nothing.
			if (!type.isAvailable(attrWeight)) return json;
			
			Attribute attrWeightQ = type.getAttribute("corCurrencyExchange");
			if (!type.isAvailable(attrWeightQ)) return json;
			
			PredictableType pt = (PredictableType) ((ComponentAttribute)attrWeight).getBasisType();
			// The probe is a fresh instance of the currency classifier type, filled from the
			// chosen currency, with the date set as both onDate and offDate so that the filter
			// matches records valid on that day.
			Instance in = pt.newInstance();
			Util.copy((Instance)Util.get(ch, "corCurrency"), in);
			Util.set(in, _date, "onDate");
			Util.set(in, _date, "offDate");
			
			Collection<Instance> col = pt.filterByExample(ON_OFF, in).getInstances();
			// Exactly one match is required; none or several leave the rate unchanged.
			if (col.size()==1){
				// The code comes from the probe, which holds the copied selection, not from the
				// matched record.
				String code = (String)Util.get(in,"code");
				pt = (PredictableType) ((ComponentAttribute)attrWeightQ).getBasisType();
				in = pt.newInstance();
				Util.set(in, code, "code");
				Util.set(in, _date, "onDate");
				Util.set(in, _date, "offDate");
				col = pt.filterByExample(CURRENT, in).getInstances();
				if (col.size()==1){
					in = col.iterator().next();
					Choice cho = new Choice();
					// Format.c formats the rate for the page, while the model keeps the raw value.
					cho.add("corCurrencyExchange.currency", "", Format.c((Object)Util.get(in, "currency")),0);
					json.addChoice(cho);
					Util.set(ch, Util.get(in,"currency"), "corCurrencyExchange.currency");
					// Example: prefix ch gives the key ch.corCurrencyExchange.currency, and a null
					// or empty prefix gives the bare name.
					String pref = (form.getPrefix()==null || form.getPrefix().length()==0)?"":form.getPrefix() + ".";
					param.put(pref + "corCurrencyExchange.currency", Format.c((Object)Util.get(in, "currency")));
				}
			}
		}else{
			Choice cho = new Choice();
			cho.add("corCurrencyExchange.currency", "", "1",0);
			json.addChoice(cho);
			Util.set(ch, new Double(1), "corCurrencyExchange.currency");
			String pref = (form.getPrefix()==null || form.getPrefix().length()==0)?"":form.getPrefix() + ".";
			param.put(pref + "corCurrencyExchange.currency", "1");
		}
		return json;
	}

}
