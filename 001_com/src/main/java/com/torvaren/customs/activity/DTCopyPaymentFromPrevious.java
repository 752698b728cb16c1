/*
 * Copies a fixed list of field values onto the current payment from the payment just before it in
 * its ware's payments set. The submitted request parameters are first pushed into the session form
 * and stored, so the copy starts from the saved record. The code then finds the current payment's
 * position, overwrites each listed attribute with the preceding payment's value, and stores the
 * payment.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class DTCopyPaymentFromPrevious implements Activity{
	
	/**
	 * Attribute paths read from the previous payment and written to the same path on this one;
	 * dotted entries reach into a referenced value.
	 */
	protected String[] getAttributes(){
		return new String[] {
				"mode.code",
				"basis",
				"rate",
				"rate2",
				"unit",
				"paymentSum",
				"PaymentCurrencyCode.code",
				"featureCode.code",
				"currency.code",
				"groupPayment",
				"specificType",
				"exemption",
				"condition",
				"numberDays",
				"numberStages",
				"numberMonths",
				"lineNumber",
				"rateUseDate",
				"tariffRate",
				"rateTNVEDQualifierCode.code",
				"subtraction",
				"beforeSum",
				"currencySpec.code",
				"weightRate",
				"unitSpec.code",
				"rateTypeCode3",
				"TaxBaseCurrencyCode.code",
				"PrPay.code",
				"PrDocumentName",
				"PrDocumentNumber",
				"PrDocumentDate",
				"dtBasis"
		};
	}
	
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		form.store();
		
		Instance payment = form.getInstance();
		Instance ware = (Instance) Util.get(payment, "ware");
		Collection<Instance> payments = Util.getCollection(ware, "payments");
		
		// With zero or one payment there is nothing earlier to copy from.
		if(payments.size()<=1)
			return;
		//предыдущая платежка
		Object[] paymentsArray = payments.toArray();
		int index = Util.indexOf(payments, payment);
		// The first payment keeps its own values; for index 2 the values come from
		// paymentsArray[1].
		if(index==0)
			return;
		Instance prevPayment = (Instance) paymentsArray[index-1];
		
		for(String attrName : getAttributes()){
			Util.set(payment, Util.get(prevPayment, attrName), attrName);
		}
		payment.store();
	}
}
