/*
 * Fills exchange-rate references on a declaration for the global date taken from the request. Each
 * lookup builds a probe instance of the rate attribute's basis type, with onDate and offDate set
 * to that date and a currency code. It then runs the "Current" filter on it. Only a result of
 * exactly one match is copied into the declaration's "currency" sub-attribute, so zero or several
 * matches leave the field unchanged. process always calls set, which handles euro, dollar, invoice
 * currency and per-consignment currency and then stores the declaration. After that, process adds
 * extra lookups depending on the declaration's type.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

/**
 * Stateless; all work happens on the instance passed in, and no fields are kept between calls.
 */
public class SetCurrentExchange implements Activity, PaymentConstants {
    
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
            HttpServletResponse response,Parameters param) {
    	// The same global date drives every lookup below, both for set and for the type-specific
    	// calls that follow.
    	Date globalDate = Util.getGlobalDate(request);
    	Form form = (Form)ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
        set(dec, globalDate);
        // For DTDeclaration instances this also fills the euro rate under
        // "currencyExchangeEUROnDeclDate", using the same probe pattern as in set.
        if (Util.instanceOf(dec, "DTDeclaration")) {
        	setExchangeEUROnDeclDate(dec, globalDate);
        }
        // Utilization declarations are forced to currency 643 / RUB first, so setExchangeRUB then
        // looks up the rate for that same code.
        if (Util.instanceOf(dec, "DTUtilization")) {
        	Util.set(dec, "643", "currency.code");
        	Util.set(dec, "RUB", "currency.alpha3");
        	setExchangeRUB(dec, globalDate);
        }
    }
    
    /**
     * Each block runs only when the type declares the matching attribute, so types lacking some
     * rate attributes are still handled. The instance is stored once at the end, after all blocks.
     */
    public static void set(Instance dec, Date globalDate) {
		Type type = dec.getType();
		
    	//Накладываем курс евро
		ComponentAttribute attr = (ComponentAttribute)type.getAttribute("currencyExchangeEUR");
    	// The euro lookup uses the fixed code "978".
    	if (attr != null) {
    		Instance curr = attr.getBasisType().newInstance();
    		Util.set(curr, globalDate, "onDate" );
    		Util.set(curr, globalDate, "offDate" );
    		Util.set(curr, "978", "code" );
    		PredictableType ct = (PredictableType)curr.getType();
    		// The page size of 10 caps the fetched result; since only a single hit is accepted,
    		// this just bounds the query.
    		ct.setPageSize(10);
    		Collection<Instance> col = ct.filterByExample("Current", curr).getInstances();
    		// Exactly one hit is required; an empty or ambiguous result leaves
    		// "currencyExchangeEUR.currency" as it was.
    		if (col.size() == 1) {
    			Instance currEuro = col.iterator().next();
    			Util.set(dec, Util.get(currEuro, "currency"), "currencyExchangeEUR.currency");
    		}
    	}
    	
    	//Накладываем курс доллара
    	attr = (ComponentAttribute)type.getAttribute("currencyExchangeUSD");
    	// Same pattern as the euro block, with the fixed code "840" for the dollar rate.
    	if (attr != null) {
    		Instance curr = attr.getBasisType().newInstance();
    		Util.set(curr, globalDate, "onDate" );
    		Util.set(curr, globalDate, "offDate" );
    		Util.set(curr, "840", "code" );
    		PredictableType ct = (PredictableType)curr.getType();
    		ct.setPageSize(10);
    		Collection<Instance> col = ct.filterByExample("Current", curr).getInstances();
    		if (col.size() == 1) {
    			Instance currUsd = col.iterator().next();
    			Util.set(dec, Util.get(currUsd, "currency"), "currencyExchangeUSD.currency");				
    		}
    	}
    	
		if (Util.instanceOf(dec, "DTDeclaration")) {
	    	//Накладываем валюту счет-фактуры
	    	attr = (ComponentAttribute)type.getAttribute("currencyExchange");
	    	// The invoice-currency rate is looked up with the declaration's own "currency.code",
	    	// so it is skipped when that code is empty or null.
	    	if (attr != null && !Util.isEmptyOrNull(dec, "currency.code")) {
	    		Instance curr = attr.getBasisType().newInstance();
	    		Util.set(curr, globalDate, "onDate" );
	    		Util.set(curr, globalDate, "offDate" );
	    		Util.set(curr, Util.get(dec, "currency.code"), "code" );
	    		PredictableType ct = (PredictableType)curr.getType();
	    		ct.setPageSize(10);
	    		Collection<Instance> col = ct.filterByExample("Current", curr).getInstances();
	    		if (col.size() == 1) {
	    			Instance currInvoice = col.iterator().next();
	    			Util.set(dec, Util.get(currInvoice, "currency"), "currencyExchange.currency");				
	    		}
	    	}
		}
    	
		// For DefaultedEpiDeclaration, each shipment line gets its own rate, keyed by that line's
		// currency code; lines without a code or without the attribute are skipped.
		if (Util.instanceOf(dec, "DefaultedEpiDeclaration")) {
		    //Накладываем валюту в товары
		    Collection<Instance> wareConsignment = Util.getCollection(dec, "wareConsignment");
		    if (wareConsignment != null) {
		    	for (Instance wareCon: wareConsignment) {
			    	Type wareConsignmentType = wareCon.getType();
			    	attr = (ComponentAttribute)wareConsignmentType.getAttribute("currencyExchange");
			    	//Если заполнена конкретная валюта в товаре отгрузки, то
			    	//накладываем для нее курс
			    	if (attr != null && !Util.isEmptyOrNull(wareCon, "currency.code")){
			    		Instance curr = attr.getBasisType().newInstance();
			    		Util.set(curr, globalDate, "onDate" );
			    		Util.set(curr, globalDate, "offDate" );
			    		Util.set(curr, Util.get(wareCon, "currency.code"), "code");
			    		PredictableType ct = (PredictableType)curr.getType();
			    		ct.setPageSize(10);
			    		Collection<Instance> col = ct.filterByExample("Current", curr).getInstances();
			    		if (col.size() == 1) {
			    			Instance currInvoice = col.iterator().next();
			    			Util.set(wareCon, Util.get(currInvoice,"currency"), "currencyExchange.currency");
		    			}		
			    	}
		    	}

		    }
		}
    	// Stores after all blocks, so a single store covers every field filled above.
    	dec.store();
    }
    
    /**
     * Same single-hit lookup as the euro block in set, but writes to
     * "currencyExchangeEUROnDeclDate" and does not store the instance itself.
     */
    public static void setExchangeEUROnDeclDate(Instance dec, Date globalDate) {
		Type type = dec.getType();
    	//Накладываем курс евро на декларацию
		ComponentAttribute attr = (ComponentAttribute)type.getAttribute("currencyExchangeEUR");
    	if (attr != null) {
    		Instance curr = attr.getBasisType().newInstance();
    		Util.set(curr, globalDate, "onDate" );
    		Util.set(curr, globalDate, "offDate" );
    		Util.set(curr, "978", "code" );
    		PredictableType ct = (PredictableType)curr.getType();
    		ct.setPageSize(10);
    		Collection<Instance> col = ct.filterByExample("Current", curr).getInstances();
    		if (col.size() == 1) {
    			Instance c = col.iterator().next();
    			Util.set(dec, Util.get(c, "currency"), "currencyExchangeEUROnDeclDate.currency");
    		}
    	}    	
    }

    /**
     * Looks up code "643" and writes into "currencyExchange"; does not store the instance.
     */
    public static void setExchangeRUB(Instance dec, Date globalDate) {
		Type type = dec.getType();
    	//Накладываем курс рубля
		ComponentAttribute attr = (ComponentAttribute)type.getAttribute("currencyExchange");
    	if (attr != null) {
    		Instance curr = attr.getBasisType().newInstance();
    		Util.set(curr, globalDate, "onDate" );
    		Util.set(curr, globalDate, "offDate" );
    		Util.set(curr, "643", "code" );
    		PredictableType ct = (PredictableType)curr.getType();
    		ct.setPageSize(10);
    		Collection<Instance> col = ct.filterByExample("Current", curr).getInstances();
    		if (col.size() == 1) {
    			Instance c = col.iterator().next();
    			Util.set(dec, Util.get(c, "currency"), "currencyExchange.currency");
    		}
    	}    	
    }
}
