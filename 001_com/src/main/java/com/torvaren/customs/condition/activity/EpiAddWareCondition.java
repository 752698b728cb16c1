/*
 * Numbers a ware within its ware consignment by setting wareIndex to the size of the consignment's
 * wares collection. The private helpers copy single values from a source instance onto the ware:
 * package code, currency codes, place quantity and invoice cost.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.hibernate.Session;

public class EpiAddWareCondition implements Activity, PaymentConstants {
	
	public void process(Context ctx, 
						ActionMapping mapping, 
						HttpServletRequest request, 
						HttpServletResponse response, 
						Parameters param) throws Exception {
		
		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();
		Instance dec = (Instance) Util.get(ware, "wareConsignment");
		Collection<Instance> col = (Collection<Instance>) Util.get(dec, "wares");
		// The size is cast to short and stored as a Short. Sizes above 32767 would wrap.
		Util.set(ware, new Short((short)col.size()), "wareIndex");		
	}          
	
	public static void set(Session session, TypeFactory fac, Form form, Date globalDate) {		
		Instance ware = form.getInstance();		
		Instance dec = (Instance) Util.get(ware, "wareConsignment");
		Collection<Instance> col =  (Collection<Instance>) Util.get(dec, "wares");		
		
		Short wareIndex = (short) col.size();
		Util.set(ware, wareIndex, "wareIndex");
		// With an empty wares collection, next() throws NoSuchElementException, so this path needs
		// at least one ware.
		Instance instance = (Instance) col.iterator().next();		
		int ind = 0;
		
		if ((ind = col.size() - 1) > 0) {
			Iterator<Instance> it = col.iterator();
			
			for (int i=0; it.hasNext() && i < ind; i++) {
				Instance item = it.next();
			}
		}
	}          

	/**
	 * The source's pakageCode.code is copied to the same path on the ware.
	 */
	private static void setPackageCode(Instance source, Instance ware) {
		Util.set(ware, Util.get(source, "pakageCode.code"), "pakageCode.code");
	}
	
	/**
	 * The alphabetic currency code goes into the ware's currencyCode.alpha3, and setCurrencyCode2
	 * copies the numeric one into currencyCode.code.
	 */
	private static void setCurrencyCode(Instance dec, Instance ware) {
		Util.set(ware, Util.get(dec, "currency.alpha3"), "currencyCode.alpha3");
	}

	private static void setCurrencyCode2(Instance dec, Instance ware) {
		Util.set(ware, Util.get(dec, "currency.code"), "currencyCode.code");
	}
	
	/**
	 * The source's placeQuantity is stored under the ware's pakageQuantity.
	 */
	private static void setPlaceAmount(Instance dec, Instance ware) {
		Util.set(ware, Util.get(dec, "placeQuantity"), "pakageQuantity");
	}
	
	/**
	 * The declaration's totalCost becomes the ware's invoiceCost.
	 */
	private static void setInvoiceCost(Session session, Form form, Instance dec, Instance ware) {		
		Util.set(ware, Util.get(dec, "totalCost"), "invoiceCost");			
	}
}
