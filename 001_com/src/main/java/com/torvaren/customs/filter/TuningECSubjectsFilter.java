/*
 * Builds the paged subject lookup list for one party of the form's instance, picking the
 * classifier by that party's country. process caches the form instance and the "typeName" request
 * parameter, which createCollection joins to attribute names. A country code other than "112"
 * switches the filter to a fresh NewForeignSubjectClassifier example pre-set with the party's
 * foreign unique number; otherwise the inherited CreateFilter behaviour is used.
 */
package com.torvaren.customs.filter;

import com.torvaren.customs.activity.CreateFilter;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Settings;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

/** 
 * Request Filter for ec 
 * NewForeignSubjectClassifier.
 *
 */
public class TuningECSubjectsFilter extends CreateFilter implements ClassFilter {

    private Instance ins = null;
    /**
     * Party prefix from "typeName", joined to attribute names; e.g. "sender" gives
     * "senderOrgRegCountryCode.code".
     */
    private String name = null;

    /**
     * Filtering hook.
     *
     * @param ctx     Creator context
     * @param mapping Action mapping
     * @param request HTTP request
     * @param response HTTP response
     * @param param   Request parameters
     * @throws Exception On error
     * @see com.torvaren.customs.filter.ClassFilter#process(com.torvaren.ujs.engine.Context, org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.torvaren.customs.util.Parameters)
     */
    @Override
    public void process (Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        ins = ((Form) ctx.getParent().getSessionObject ("_form")).getInstance();
        name = param.getParameterValue ("typeName");
        execute (ctx, mapping, request, response, param);
    }

    /**
     * Build filtered collection.
     *
     * @param ctx    Creator context
     * @param curr   Class object
     * @param filter The filter
     * @see com.torvaren.customs.activity.CreateFilter#createCollection (com.torvaren.ujs.engine.Context, org.configurator.Instance, com.torvaren.ujs.engine.tag.Filter)
     */
    @Override
    protected void createCollection (Context ctx, Instance curr, Filter filter) {
        String code = null;
        // The two branch names read their own country attributes; every other name uses the name +
        // "OrgRegCountryCode.code" pattern.
        if (name.equals("senderBranch"))
            code = (String) Util.get (ins, "senderOrgBranchCountry.code");
        else
        if (name.equals("recipientBranch"))
            code = (String) Util.get (ins, "recipientOrgBranchCountry.code");
        else        
            code = (String) Util.get (ins, name + "OrgRegCountryCode.code");
        
        // Null and "112" both fall back to super; any other code, e.g. "276", takes the foreign
        // path.
        if (!"112".equals (code) && code != null)
        {   Settings settings = Settings.getInstance (ctx);
            String value = settings.getValue ("FILTER_PAGE_SIZE");
            if (value == null)
            {   value = "10"; settings.setValue ("FILTER_PAGE_SIZE", "10", "Количество записей на странице фильтра.");
            }
            
            int ps = 10;
            try {
                ps = Integer.parseInt (value);
            }
            catch (NumberFormatException e) {
                // Unlike the page size parsing in the other filters, a bad value here is printed,
                // and ps stays 10.
                e.printStackTrace();
            }

            Instance newCurr = ctx.getTypeFactory().getType ("NewForeignSubjectClassifier").newInstance();
            Util.copy (curr, newCurr);
            // E.g. name "recipientBranch" reads "recipientBranchForeign.uniqueNumber" and puts it
            // into the example's uniqueNumber.
            Util.set (newCurr, Util.get (ins, name + "Foreign.uniqueNumber"), "uniqueNumber");
            PredictableType ct = (PredictableType) newCurr.getType();
            ct.setPageSize (ps);
            ctx.putSessionObject ("FILTER_PAGE_SIZE",ps);
            
            // The filter and its inner filter are both switched to the new instance and type, so
            // they match the collection queried from NewForeignSubjectClassifier below.
            filter.setInstance (newCurr);
            filter.setType (newCurr.getType());
            filter.getFilter().setInstance (newCurr);
            filter.getFilter().setType (newCurr.getType());
            
            filter.setCollection ((PageableCollection)ct.filterByExample (getFilterPrefix(), newCurr).getInstances());
        }
        else {
            super.createCollection (ctx, curr, filter);
        }    
    }
}
