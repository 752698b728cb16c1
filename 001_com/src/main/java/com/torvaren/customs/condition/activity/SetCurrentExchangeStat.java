/*
 * Fills two exchange-rate references on the session form's instance for the request's global date:
 * the dollar rate and the code 643 rate. Both use one probe instance of the "currencyExchangeUSD"
 * basis type, run through the "Current" filter, and the instance is stored afterwards.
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

public class SetCurrentExchangeStat implements Activity, PaymentConstants {
    
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
            HttpServletResponse response,Parameters param) throws Exception {
    	Date globalDate = Util.getGlobalDate(request);
    	Form form = (Form)ctx.getSessionObject("_form");
		Instance in = form.getInstance();
    	set(in, globalDate);
    }
    
    /**
     * The dollar attribute is cast and used without a null check, so the instance's type must
     * declare "currencyExchangeUSD".
     */
    public static void set(Instance in, Date globalDate){
    	Type type = in.getType();
    	//Накладываем курс доллара на декларацию
    		ComponentAttribute attr = (ComponentAttribute)type.getAttribute("currencyExchangeUSD");
        	Instance curr = attr.getBasisType().newInstance();
        	Util.set(curr, globalDate, "onDate" );
        	Util.set(curr, globalDate, "offDate" );
        	Util.set(curr, "840", "code" );
        	PredictableType ct = (PredictableType)curr.getType();
        	ct.setPageSize(10);
        	Collection<Instance> col = ct.filterByExample("Current", curr).getInstances();
        	// Only a single match is copied; zero or several matches leave
        	// "currencyExchangeUSD.currency" unchanged.
        	if (col.size() == 1) {
        		Instance c = col.iterator().next();
        		Util.set(in, Util.get(c, "currency"), "currencyExchangeUSD.currency");
        		}
        	//Накладываем курс цб рф
    	Util.set(curr, "643", "code" );
    	col = ct.filterByExample("Current", curr).getInstances();
    	// Same single-match rule for the second lookup.
    	if (col.size() == 1) {
    		Instance c = col.iterator().next();
    		Util.set(in, Util.get(c, "currency"), "currencyExchangeRUB.currency");
    	}
		
		// One store covers both assignments.
		in.store();
    }
    
}
