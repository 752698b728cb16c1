/*
 * Looks up one rate record of the "USRatesClassifier" type for a transport category and standard
 * at a given date. It publishes the record's name and three formatted coefficients to the session
 * as "UTRateInfo". When the session holds no "_form", the inputs come from request parameters.
 * Otherwise they come from the form's static text, and the date comes from the session's
 * "global_instance" attribute "applyRateDate".
 */
package com.torvaren.customs.activity.us;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class USAddWareRate implements Activity, PaymentConstants {
    public void process(Context ctx, ActionMapping mapping,
                                HttpServletRequest request,
                                HttpServletResponse response,
                                Parameters param) throws Exception {
        // The slots hold the name, coef1, coef2 and coef3. They stay empty strings unless exactly
        // one rate matches, so readers always get a four-element array.
        String[] rateInfo = new String[]{"", "", "", ""};
        Date globalDate = Util.getGlobalDate(request);
        Form form = (Form)ctx.getSessionObject("_form");
        String category="";
        String standard="";
        if (form == null) {
            category = param.getParameterValue("transpCategory.code");
            standard = param.getParameterValue("UTRate.standard");
        } else {
            // The declaration's "applyRateDate" overrides the request date. If that attribute is
            // null, the next check restores the request's global date.
            Instance dec = (Instance)request.getSession().getAttribute("global_instance");
            if (dec != null)
                globalDate = (Date)Util.get(dec, "applyRateDate");
            if (globalDate == null)
                globalDate = Util.getGlobalDate(request);
            category = form.getStaticText("transpCategory.code");
            standard = form.getStaticText("UTRate.standard");
        }       
        // If either key is empty, no lookup is done and the blank array is published.
        if (!StringUtil.isNullOrEmpty(category) && !StringUtil.isNullOrEmpty(standard)) {
            TypeFactory fac = ctx.getTypeFactory();
            Type type = fac.getType("USRatesClassifier");
            Instance ex = type.newInstance();
                Util.set(ex, category, "categoryCode");
                Util.set(ex, standard, "standard");
                // Both bounds get the same date, so the example describes a single day for the
                // "OnOffEquals" filter.
                Util.set(ex, globalDate, "onDate");
                Util.set(ex, globalDate, "offDate");
              
            Collection<Instance> rates = ((PredictableType)type).filterByExample("OnOffEquals", ex).getInstances();
            // Zero or several matches are treated alike and leave the array blank.
            if (rates.size() == 1) {
                Instance rate = rates.iterator().next();

                rateInfo[0] = (String)Util.get(rate, "name");
                rateInfo[1] = Format.cc((Double)Util.get(rate, "coef1"));
                rateInfo[2] = Format.cc((Double)Util.get(rate, "coef2"));
                rateInfo[3] = Format.cc((Double)Util.get(rate, "coef3"));
            }
        }
        // The array is stored on every call, replacing any earlier rate info.
        ctx.putSessionObject("UTRateInfo", rateInfo);
    }
}
