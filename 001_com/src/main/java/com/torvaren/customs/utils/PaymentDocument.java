/*
 * Holds one payment document's codes, number, date and amount, built from one of two instance
 * shapes. It can check whether the required fields are present and can produce a commission
 * instance of a given type from them. Instances come only from the two static factories, since the
 * constructor is private.
 */
package com.torvaren.customs.utils;

import com.torvaren.customs.util.Util;

import java.util.Date;

import org.configurator.Instance;
import org.configurator.Type;

public class PaymentDocument {
	private String paymentCode;
	private String currencyCode;
	private String modeCode;
	private String declarantCode;
	private String number;
	private Date date;
	private Double amount;

	private  PaymentDocument(){
	}

	/**
	 * Every field is read from the calculation-details instance itself, using its payment,
	 * currency, mode and UNP codes.
	 */
	public static PaymentDocument fromCalculationDetails(Instance calc){
		PaymentDocument result = new PaymentDocument();
		result.paymentCode = (String)Util.get(calc, "payment.code");
		result.currencyCode = (String)Util.get(calc, "currency.code");
		result.modeCode = (String)Util.get(calc, "mode.code");
		result.declarantCode = (String)Util.get(calc, "unp.code");
		result.number = (String)Util.get(calc, "numberDoc");
		result.date = (Date)Util.get(calc, "docDate");
		result.amount = (Double)Util.get(calc, "sum");
		return result;
	}

	/**
	 * Only the payment code comes from the nested calculationDetails instance; all other fields
	 * are read from the document. If calculationDetails is absent, what Util.get returns for
	 * paymentCode decides the result.
	 */
	public static PaymentDocument fromKDTPaymentDocument(Instance doc){
		PaymentDocument result = new PaymentDocument();
		Instance calc = (Instance)Util.get(doc, "calculationDetails");
		result.paymentCode = (String)Util.get(calc, "payment.code");
		result.currencyCode = (String)Util.get(doc, "currency.code");
		result.modeCode = (String)Util.get(doc, "mode.code");
		result.declarantCode = (String)Util.get(doc, "unp.code");
		result.number = (String)Util.get(doc, "numberDoc");
		result.date = (Date)Util.get(doc, "docDate");
		result.amount = (Double)Util.get(doc, "sum");
		return result;
	}

	public String paymentCode(){
		return paymentCode;
	}

	public String currencyCode(){
		return currencyCode;
	}

	public String modeCode(){
		return modeCode;
	}

	public String declarantCode(){
		return declarantCode;
	}

	public String number(){
		return number;
	}

	public Date date(){
		return date;
	}

	public Double amount(){
		return amount;
	}

	/**
	 * The mode code and the amount are not required here, so a document without them still counts
	 * as filled.
	 */
	public boolean isFilled(){
		if (paymentCode == null || currencyCode == null ||
				declarantCode == null || number == null || date == null){
			return false;
		}
		return true;
	}

	/**
	 * Mode "НЗ" forces payment code "9200" and "БЗ" leaves the payment code unset. Any other mode,
	 * including null, copies the document's own payment code. The declarant code and amount are
	 * never copied onto the commission.
	 */
	public Instance createCommission(Type type){
		Instance result = type.newInstance();
		if ("НЗ".equalsIgnoreCase(modeCode)){
			Util.set(result, "9200", "payment.code");
		} else if (!"БЗ".equalsIgnoreCase(modeCode)){
			Util.set(result, paymentCode, "payment.code");
		}
		Util.set(result, currencyCode, "currency.code");
		Util.set(result, number, "numberDoc");
		Util.set(result, date, "docDate");
		return result;
	}
}
