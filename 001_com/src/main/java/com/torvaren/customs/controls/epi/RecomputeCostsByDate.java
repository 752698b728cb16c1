/*
 * Refreshes the declaration's USD and EUR exchange rates for its declaration date and reports the
 * outcome to the form. After applying the request, it looks up one classifier entry per currency
 * code through findExt. It then either writes both rates or clears both, storing the declaration
 * either way. Matching Choice values and a message go back to the client.
 */
package com.torvaren.customs.controls.epi;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class RecomputeCostsByDate implements Control 
{

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception 
	{
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		
		form.update(param);
		
		Instance dec = form.getInstance();
		
		Date date = (Date)Util.get(dec, "declarationDate");
		
		Double curUSD = (Double)Util.get(findExt(ctx, "840", date),"currency"); // 840 - USD
		Double curEUR = (Double)Util.get(findExt(ctx, "978", date),"currency"); // 978 - EUR
		Choice ch = new Choice();
		// Both rates must be found; if only one is, both fields are still cleared in the else
		// branch.
		if(curUSD!=null && curEUR!=null)
		{
			Util.set(dec, curUSD, "currencyExchangeUSD.currency");
			Util.set(dec, curEUR, "currencyExchangeEUR.currency");
			dec.store();
			ch.add("currencyExchangeUSD.currency", "", curUSD, 0);
			ch.add("currencyExchangeEUR.currency", "", curEUR, 0);
			def.addChoice(ch);
			// Message says the currency rates were changed.
			def.addMessage("Были изменены курсы валют.");
		}else
		{
         Util.set(dec, null, "currencyExchangeUSD.currency");
         Util.set(dec, null, "currencyExchangeEUR.currency");
         dec.store();
         // Empty strings blank the two client fields, matching the nulls just stored on the
         // declaration.
         ch.add("currencyExchangeUSD.currency", "", "", 0);
         ch.add("currencyExchangeEUR.currency", "", "", 0);
         def.addChoice(ch);
         // Message says no currency rates were found for the declaration date.
         def.addMessage("Не найдены курсы валют на дату декларации!");
		}
	
		return def;
	}
	
    /**
     * Builds an example holding the currency code, with the date as both onDate and offDate, and
     * filters with "OnOff". Returns the entry only when exactly one matches; none or several give
     * null.
     */
    private static Instance findExt(Context ctx, String alpha3, Date date) throws Exception 
    {
        Type type = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
        Instance ins = type.newInstance();
        Util.set(ins, alpha3, "code");
        Util.set(ins, date, "onDate");
        Util.set(ins, date, "offDate");
        Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ins).getInstances();
        if (col.size() == 1)
        {
            return col.iterator().next();
        } else {
            return null;
        }
    }	
}
