/*
 * Builds an unrestricted list of all records of the type named by "clazz", and tells currency
 * pages apart from others. Currency exchange types use the "OnOffSpecial" query. Currency and
 * refinancing-rate types are bound to the current date; every other type gets fixed bounds of
 * 01.01.2100 for onDate and 01.01.1970 for offDate. The overriding createCollection loads the page
 * without the TSCostClassifier deduplication of CreateFilter.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Settings;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class CreateFilterFullView extends CreateFilter {

    public void process(Context ctx,
                        ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        Parameters param) throws Exception {

        TypeFactory fac = ctx.getTypeFactory();
        String name = param.getParameterValue("typeName");
        String clazz = param.getParameterValue("clazz");
        // True whenever the parameter is present, whatever its value, including an empty string.
        Boolean isCurrencyPage = (param.getParameterValue("isCurrencyPage") != null);
        ctx.putSessionObject("isCurrencyPage", isCurrencyPage);        
        Type type = fac.getType(clazz);

        Instance curr = type.newInstance();
        // instanceOfImpl is tested by type name, so either currency classifier variant selects the
        // special query and the current-date bounds.
        boolean isCurr = Util.instanceOfImpl(type, "CurrencyExchangeClassifier") || Util.instanceOfImpl(type, "CurrencyExchangeRUBClassifier");
        boolean isRefRate = Util.instanceOfImpl(type, "RefinancingRateClassifier");
        String filterPrefix = isCurr ? "OnOffSpecial" : "OnOff";
        Filter filter = new Filter(name, curr, null, curr.getType(), "", filterPrefix);
        filter.setSystem(!isUserClassifier(type));
        String prefix = param.getParameterValue("prefix");
        if (!StringUtil.isNullOrEmpty(prefix)) {
            filter.setPrefix(prefix);
        }
        filter.update(param);

        if (isCurr || isRefRate) {
            // Both bounds receive the same current date, put through Format.c and then Format.b
            // into a Date.
            Util.set(curr, Format.b(Date.class, Format.c(Util.getCurrentDate())), "onDate");
            Util.set(curr, Format.b(Date.class, Format.c(Util.getCurrentDate())), "offDate");
        } else {
            Util.set(curr ,Util.getDate("01.01.2100"), "onDate");
            Util.set(curr ,Util.getDate("01.01.1970"), "offDate");
        }
        createCollection(ctx, curr, filter);
        ctx.putSessionObject("_form", filter);
    }

    /**
     * Same page-size handling as the parent: a missing setting is created as "10" and a
     * non-numeric one falls back to 10. The filterByExample result is used as-is, with no
     * duplicate removal.
     */
    protected void createCollection(Context ctx, Instance curr, Filter filter) {
        Settings settings = Settings.getInstance(ctx);
        String value = settings.getValue("FILTER_PAGE_SIZE");
        if (value == null) {
            value = "10";
            settings.setValue("FILTER_PAGE_SIZE", value, "Количество записей на странице фильтра.");
        }
        int ps = 10;
        try {
            ps = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        ctx.putSessionObject("FILTER_PAGE_SIZE", ps);
        PredictableType ct = (PredictableType) curr.getType();
        ct.setPageSize(ps);
        
        PageableCollection<Instance> col = (PageableCollection<Instance>) ct.filterByExample(filter.getFilterPrefix(), curr).getInstances();
        filter.setCollection(col);

    }
}
