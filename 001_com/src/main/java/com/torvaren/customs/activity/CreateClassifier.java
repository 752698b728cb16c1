/*
 * Prepares a new classifier entry of the type of the filter form held in the parent context. The
 * entry is valid from the global date up to 2100-01-01 and is placed in the session as "_form".
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CreateClassifier implements Activity
{
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception
	{
		Date onDate = Util.getGlobalDate(request);

		Filter filter = (Filter)ctx.getParent().getSessionObject("_form");
		Form form = filter.getFilter();
		// When "notUpdate" is absent, the new form is filled from the submitted parameters.
		boolean isUp = param.getParameterValue("notUpdate") == null;
		
		Instance in = form.getType().newInstance();
		Util.set(in, onDate, "onDate");

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Util.set(in, dateFormat.parse("2100-01-01"), "offDate");
		Form newForm = new Form(form.getType(), in);
		
	    // UserTSCostClassifier entries default to a quantity of 1 and US dollars, whose ISO 4217
	    // numeric code is 840.
	    if (Util.instanceOf(in, "UserTSCostClassifier"))
	    {
	        Util.set(in, new Double(1.0), "goodsQuantity");  
	        
	        Util.set(in, "840", "currencyCode");
	        Util.set(in, "USD", "currencyAlpha3");
	    }
		
		// The update path receives isSystem as "false" through param; without an update the field
		// is set directly instead.
		param.put("isSystem", "false");
		
		if (isUp)
			newForm.update(param);
		else
			Util.set(in, Boolean.FALSE, "isSystem");
		
		ctx.putSessionObject("_form", newForm);
	}
}
