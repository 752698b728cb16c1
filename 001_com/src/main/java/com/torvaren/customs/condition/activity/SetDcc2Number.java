/*
 * Builds a numbered value for the session form's instance and writes it to "dccNumber". The value
 * is made from the customer id in the session settings, the last digit of the current year, the
 * fixed marker "Т10" and the instance's id passed through the inherited zeroes helper. The only
 * difference from the "Д10" variant is this marker.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.AbstractNumber;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SetDcc2Number extends AbstractNumber implements Activity {
	
	public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance in = form.getInstance();
        // The store comes before set, which reads in.id() when building the number.
        in.store();
        Instance user = ((Form)request.getSession().getAttribute("_user")).getInstance();
        Collection values = (Collection) Util.get(user, "values");
        // When the session user's "values" collection is null, the method returns before the
        // number is set, although the store above has already happened.
        if (values == null) return;
        Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
        set(in, map);
    }

    /**
     * Example: CUSTOMER_ID "ABC" and id 7 give "ABC/" + last year digit + "Т10" + zeroes("7"). A
     * missing CUSTOMER_ID yields a value starting with "/".
     */
    public static void set(Instance in, Map<String, String> mapping){
    	// Формат: CUSTOMER_ID/<последняя цифра года>Т10<номер>
    	String dec = (String)mapping.get("CUSTOMER_ID");
    	if (dec == null) dec = "";
    	String declNum = dec + "/";
    	String numberOfOper = "Т10";
    	// Formats the year as four digits and keeps the character at index 3, the year's last
    	// digit.
    	String last = new SimpleDateFormat("yyyy").format(Util.getCurrentDate()).substring(3, 4);
    	Util.set(in, declNum + last + numberOfOper + zeroes(Math.abs(in.id()) + ""), "dccNumber");
    }
}
