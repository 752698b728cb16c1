/*
 * Fills in the exchange quantity and rate for the currency attribute group named by getPrefix(),
 * taking the values as of the effective date. It first applies the request parameters to the
 * "data" form, then picks the date. A currency that is not the default one is looked up to get its
 * quantity and rate; the default currency gets 1 for both. Each value found is written to the
 * declaration instance, to the request parameters and to a single Choice returned to the page.
 */
package com.torvaren.customs.dt.transport.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.Control;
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

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public abstract class CurrencyExchangeControl implements Control, PaymentConstants {
	
	/**
	 * Base attribute name; the code reads "<prefix>.code" and writes "<prefix>Quantity" and
	 * "<prefix>Rate.currency".
	 */
	protected abstract String getPrefix();
	
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		
		JSONDefinition json = new JSONDefinition();
		
		Form form = (Form)ctx.getSessionObject("data");
		form.update(param);
		Instance dec = form.getInstance();
		
		// Date precedence: a filled applyRateDate wins. Otherwise a KDTDeclaration for which isVdt
		// holds uses its DTdeclarationDate when that is set. In every other case the global date
		// from the request is kept.
		Date globalDate = Util.getGlobalDate(request);
		if (!Util.isEmptyOrNull(dec, "applyRateDate")) {
			globalDate = (Date) Util.get(dec, "applyRateDate");
		} else if (Util.instanceOf(dec, "KDTDeclaration") && Util.isVdt(dec) && Util.get(dec, "DTdeclarationDate")!=null) {
			globalDate = (Date) Util.get(dec, "DTdeclarationDate");
		}
		
		Type type = dec.getType();
		
		// A form prefix such as "dec" gives parameter keys like
		// "dec.transportationCostCurrencyQuantity"; a null or empty prefix gives bare names.
		// Choice keys never carry the prefix.
		String pref = (form.getPrefix() != null && form.getPrefix().length() != 0) ? form.getPrefix() + "." : "";
		
		Choice choice = new Choice();
		// The Choice is attached before any early return, so those returns send back an empty
		// choice and leave the declaration unchanged.
		json.addChoice(choice);
		
		// для валюты по умолчанию ставим единицу, иначе запрашиваем
		// курс и берем кратность курса
		if (!CurrencyUtil.isDefaultCurrency((String)Util.get(dec, getPrefix()+".code"))) {
			
			// проверим доступность атрибута для данного декларанта
			Attribute attr = type.getAttribute(getPrefix());
			// The currency attribute and the rate attribute must both be available for this
			// declaration type, otherwise nothing is filled.
			if(!type.isAvailable(attr)) {
				return json;
			}
			
			Attribute rateAttribute = type.getAttribute(getPrefix()+"Rate");
			if (!type.isAvailable(rateAttribute)) return json;
			
			
			
			// An example instance of the currency's type is built from the declaration's currency,
			// with onDate and offDate both set to the chosen date, and then filtered with "OnOff".
			PredictableType pt = (PredictableType) ((ComponentAttribute)attr).getBasisType();
			Instance in = pt.newInstance();
			
			Util.copy((Instance)Util.get(dec, getPrefix()), in);
			Util.set(in, globalDate, "onDate");
			Util.set(in, globalDate, "offDate");
			
			Collection<Instance> col = pt.filterByExample("OnOff",in).getInstances();
			
			// Only exactly one matching currency continues; zero or several matches return without
			// setting a quantity or a rate.
			if(col.size()  == 0 || col.size() > 1) {
				return json;
			}
			
			// The code is read from the example instance, which holds the values copied from the
			// declaration.
			String code = (String)Util.get(in, "code");
			
			// The quantity is looked up by code and date, then written to the Choice, the instance
			// and the prefixed parameter.
			int quantity = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(code, globalDate);
			
			choice.add(getPrefix()+"Quantity","",quantity,0);
			Util.set(dec, quantity, getPrefix()+"Quantity");
			param.put(pref+getPrefix() + "Quantity",Format.c(Integer.valueOf(quantity)));
			
			
			// The rate lookup uses the rate attribute's type, filtered with "Current" by code and
			// date.
			pt = (PredictableType) ((ComponentAttribute)rateAttribute).getBasisType();
			in = pt.newInstance();
			Util.set(in,code,"code");
			Util.set(in,globalDate,"onDate");
			Util.set(in,globalDate,"offDate");
			col = pt.filterByExample("Current",in).getInstances();
			
			// The rate is set only when exactly one row matches; otherwise the quantity has
			// already been updated but the rate keeps its previous value.
			if (col.size() == 1) {
				in = col.iterator().next();
				choice.add(getPrefix()+"Rate." + "currency","",Format.c((Object)Util.get(in, "currency")),0);
				Util.set(dec, Util.get(in, "currency"), getPrefix()+"Rate." + "currency");
				param.put(pref+getPrefix() + "Rate." + "currency",Format.c((Object)Util.get(in, "currency")));
			} 
			
		
			
			
		} else {
			// For the default currency the rate is 1 (a Double) and the quantity is 1 (an
			// Integer), again in the Choice, the instance and the parameters.
			choice.add(getPrefix()+"Rate." + "currency","","1",0);
			choice.add(getPrefix()+"Quantity","","1",0);
			
			Util.set(dec, new Double(1), getPrefix()+"Rate." + "currency");
			Util.set(dec, new Integer(1), getPrefix() + "Quantity");
			param.put(pref+getPrefix() + "Rate." + "currency","1");
			param.put(pref+getPrefix() + "Quantity","1");
			
		}
		
		
		return json;
	}

}
