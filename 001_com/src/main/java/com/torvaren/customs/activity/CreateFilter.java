/*
 * Prepares the record-picker (filter) page for one component attribute of the form held in the
 * parent context's session under "_form". process first checks the attribute's "classFilter"
 * metadata: unless the full-filter flag is set, the listed ClassFilter classes take over and
 * execute never runs. execute builds a Filter around a blank example instance of the attribute's
 * basis type. It then picks the dates that bound the search, loads a page-sized collection through
 * createCollection and stores the Filter as this context's "_form". Subclasses reuse
 * createCollection, setTopNomenclatureFilter and isUserClassifier and may override
 * getFilterPrefix.
 */
package com.torvaren.customs.activity;

import com.torvaren.configurator.collection.PageableInstanceCollectionList;
import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.filter.ClassFilter;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Settings;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class CreateFilter implements Activity, PaymentConstants {
    /**
     * Parameter and session key for the full-filter flag; when true, the class filters are
     * bypassed and the generic filter is always built.
     */
    public static final String FULL = "_is_full_filter_";
    
    public CreateFilter() {
    }

    public void process(Context ctx,
                        ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        Parameters param) throws Exception {

        Context parent = ctx.getParent();
        Form form = (Form) parent.getSessionObject("_form");
        Instance ins = form.getInstance();
        Type type = ins.getType();
        String attrName = param.getParameterValue("typeName");
        ctx.putSessionObject("typeName", attrName);
        // False unless the parameter is present and reads as true, so a missing parameter never
        // reaches proceedAsBoolean.
        Boolean isFull = (param.getParameterValue(FULL) != null) && param.proceedAsBoolean(FULL);
        ctx.putSessionObject(FULL, isFull);
        // Cleared first so a flag left by an earlier attribute does not survive when this
        // attribute has no class filters.
        ctx.removeSessionObject("classFilter");
        String[] classFilterNames = Util.getAllValuesOfMeta(type, attrName, "classFilter");
        if(classFilterNames != null && classFilterNames.length > 0){
            ctx.putSessionObject("classFilter", Boolean.TRUE);
            // A full filter still marks "classFilter" in the session but drops through to execute
            // instead of returning.
            boolean skip = isFull;
            if(!skip){
                for(int i = 0; i < classFilterNames.length; i++){
                    // Each name must be a loadable ClassFilter with a public no-argument
                    // constructor; a failure propagates out of process. Filters run in metadata
                    // order, and the return below skips execute entirely.
                    ClassFilter filter = (ClassFilter) Class.forName(classFilterNames[i]).newInstance();
                    filter.process(ctx, mapping, request, response, param);
                }
                return;
            }            
        }

        execute(ctx, mapping, request, response, param);

    }

    /**
     * Reads the attribute's metadata from the parent form's type, builds the Filter, chooses
     * onDate/offDate, loads the collection and publishes the session flags the page reads.
     */
    protected void execute(Context ctx,
                        ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        Parameters param) throws Exception{

        Context parent = ctx.getParent();
        Form form = (Form) parent.getSessionObject("_form");
        Instance ins = form.getInstance();
        Type type = ins.getType();
        String attrName = param.getParameterValue("typeName");

        String description = Util.getFirstValueOfMeta(type, attrName, "description");
        String[] clazz = Util.getAllValuesOfMeta(type, attrName, "classControl");
        String syn = Util.getFirstValueOfMeta(type, attrName, "synchronize");
        // Synchronisation is on when "synchronize" is "true", or when classControl values exist
        // and "synchronize" is null or empty; with classControl present and "synchronize" set to
        // "false" it stays off.
        boolean isSynch = "true".equalsIgnoreCase(syn) || (clazz != null && clazz.length > 0 && StringUtil.isNullOrEmpty(syn));

        String showAllBtn = Util.getFirstValueOfMeta(type, attrName, "showAllBtn");
        boolean isShowAllBtnVisible = "true".equalsIgnoreCase(showAllBtn);

        ComponentAttribute attr = (ComponentAttribute) type.getAttribute(attrName);
        // A fresh instance of the attribute's basis type acts as the query example; the dates set
        // on it below become part of the search.
        Instance curr = attr.getBasisType().newInstance();
        Filter filter = new Filter(attrName, curr, null, curr.getType(), description, getFilterPrefix());
        // Only types whose "isUser" metadata is exactly "true" count as user classifiers; every
        // other type is marked system.
        filter.setSystem(!isUserClassifier(curr.getType()));
        filter.update(param);
        form.update(param, "filterPrefix");
        // Nomenclature on an STWare with a liability date is searched as of that date. Both onDate
        // and offDate get the same value.
        if (Util.instanceOf(ins, "STWare") && "nomenclature".equals(attrName)
                && !Util.isEmptyOrNull(ins, "liabilityDate")) {
            Date liabilityDate = (Date) Util.get(ins, "liabilityDate");
            Util.set(curr, liabilityDate, "onDate");
            Util.set(curr, liabilityDate, "offDate");
        } else if (("fillerIdentityCard".equals(attrName)
                    && !"112".equals(Util.get(ins, "fillerIdentityCardCountry.code")))
                || ("DTfillerIdentityCard".equals(attrName)
                    && !"112".equals(Util.get(ins, "DTfillerIdentityCardCountry.code")))
                || ("representativeIdentityCard".equals(attrName)
                    && !"112".equals(Util.get(ins, "representativeIdentityCardCountry.code")))                    
                || ("declarantIdentityCard".equals(attrName)
                    && !"112".equals(Util.get(ins, "declarantIdCardRegCountry.code")))){
            // The identity-card attributes whose matching country code differs from "112" get this
            // fixed onDate and no offDate, so they are not bound to the working date.
            Util.set(curr, new Date(4713, 0, 1), "onDate");
            Util.set(curr, null, "offDate");
        } else {
            Date filterDate = null;

            // The three flags are tested in this order and each later match overwrites filterDate,
            // so the last true flag wins. A flag only takes effect when a "global_instance" is in
            // the HTTP session.
            String filterOnDateField = Util.getFirstValueOfMeta(type, attrName, "filterOnApplyRateDate");
            String filterOnSelectedDate = Util.getFirstValueOfMeta(type, attrName, "filterOnSelectedDate");
            String filterOnVdtOrDeclarationDate = Util.getFirstValueOfMeta(type, attrName, "filterOnVdtOrDeclarationDate");

            if("true".equalsIgnoreCase(filterOnDateField)){
                Instance dec = (Instance) request.getSession().getAttribute("global_instance");
                if(dec != null){
                    filterDate = (Date) Util.get(dec, "applyRateDate");
                }
            }

            if("true".equalsIgnoreCase(filterOnSelectedDate)){
                Instance dec = (Instance) request.getSession().getAttribute("global_instance");
                if(dec != null){
                    // The requested date must be in day.month.year form, e.g. "05.03.2021". An
                    // unparseable value is ignored and filterDate keeps any earlier value.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    Object rawApplicationDate = param.get("filterPrefix.rawApplicationDate");
                    if(rawApplicationDate != null){
                        try {
                            filterDate = dateFormat.parse(rawApplicationDate.toString());
                        } catch (ParseException e) {
                        }
                    }
                }
            }

            if("true".equalsIgnoreCase(filterOnVdtOrDeclarationDate)){
                Instance dec = (Instance) request.getSession().getAttribute("global_instance");
                if(dec != null){
                    filterDate = (Date) Util.get(dec, "applyRateDate");
                }
            }

            // With no flag set, or no usable value found, the search falls back to
            // Util.getGlobalDate for both bounds.
            filterDate = filterDate == null ? Util.getGlobalDate(request) : filterDate;
            Util.set(curr, filterDate, "onDate");
            Util.set(curr, filterDate, "offDate");
        }
        createCollection(ctx, curr, filter);
        // Replaces this context's "_form" with the Filter; the edited form remains in the parent
        // context.
        ctx.putSessionObject("_form", filter);
        if(Util.instanceOf(curr, "NomenclatureClassifier")) {
            setTopNomenclatureFilter(ctx, curr, param);
        }
        // Both page flags are removed before being conditionally set again, so a stale TRUE from
        // an earlier attribute cannot leak into this page.
        ctx.removeSessionObject("synch");
        if(isSynch){
            ctx.putSessionObject("synch", Boolean.TRUE);
        }
        ctx.removeSessionObject("showAllBtnVisible");
        if(isShowAllBtnVisible){
            ctx.putSessionObject("showAllBtnVisible", Boolean.TRUE);
        }
    }

    /**
     * Default query prefix passed to the Filter; subclasses override it to select a different
     * filterByExample query.
     */
    protected String getFilterPrefix() {
        return "OnOff";
    }

    /**
     * Reads the page size from FILTER_PAGE_SIZE, stores it in the session and on the type, then
     * runs filterByExample with the Filter's prefix and the example instance.
     */
    protected void createCollection(Context ctx, Instance curr, Filter filter) {
        Settings settings = Settings.getInstance(ctx);
        String value = settings.getValue("FILTER_PAGE_SIZE");
        // A missing setting is created with the default "10" and its description, so later calls
        // find it.
        if (value == null) {
            value = "10";
            settings.setValue("FILTER_PAGE_SIZE", value, "Количество записей на странице фильтра.");
        }
        int ps = 10;
        // A non-numeric setting keeps the default 10; "25" gives a page size of 25.
        try {
            ps = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        ctx.putSessionObject("FILTER_PAGE_SIZE", ps);
        PredictableType ct = (PredictableType) curr.getType();
        ct.setPageSize(ps);
        PageableCollection<Instance> col = (PageableCollection<Instance>) ct.filterByExample(filter.getFilterPrefix(), curr).getInstances();

            // For TSCostClassifier, rows are keyed by code concatenated with name. Only the first
            // row per key is kept, in original order, e.g. two rows with code "A1" and name "X"
            // give one entry. The survivors are re-wrapped in a pageable list with the same page
            // size.
            if ("TSCostClassifier".equals(curr.getType().getName())) {
                //устранение дубликатов
                Map<String, Instance> map = new LinkedHashMap<String, Instance>();
                for(Instance in : col){
                    String key = (String)Util.get(in, "code") + Util.get(in, "name");
                    if (!map.containsKey(key)) {
                        map.put(key, in);
                    }
                }
                List<Instance> list = new LinkedList<Instance>();
                list.addAll(map.values());
                            
                
               
                PageableInstanceCollectionList col1 = new PageableInstanceCollectionList(list.size(), list);
                col1.setPageSize(ps);
                filter.setCollection((PageableCollection<Instance>) col1);
            
            
            } else {
                filter.setCollection(col);
            }
    }

    /**
     * Builds a second Filter with the "OnOffTop" query for the ancestors of a nomenclature code
     * and stores it as "TopNomenclature". Without exactly ten code characters it only removes that
     * session object.
     */
    protected void setTopNomenclatureFilter(Context ctx, Instance curr, Parameters param){
        String attrName = param.getParameterValue("typeName");
        String code = (String) Util.get(curr, "code");
        if(StringUtil.isNullOrEmpty(code) || (code.length()!=10)){
            ctx.removeSessionObject("TopNomenclature");
            return;
        }
        Filter filter = new Filter(attrName, curr, null, curr.getType(), null, "OnOffTop");
        filter.update(param);
        Map<String, Object> map = new HashMap<String, Object>();
        // Passes every prefix of length 2 through 9 as a query parameter; for "8703231981", code2
        // is "87" and code9 is "870323198".
        map.put("code2", code.substring(0, 2));
        map.put("code3", code.substring(0, 3));
        map.put("code4", code.substring(0, 4));
        map.put("code5", code.substring(0, 5));
        map.put("code6", code.substring(0, 6));
        map.put("code7", code.substring(0, 7));
        map.put("code8", code.substring(0, 8));
        map.put("code9", code.substring(0, 9));

        PredictableType ct = (PredictableType) curr.getType();
        filter.setCollection((PageableCollection<Instance>) ct.filterByExample("OnOffTop", curr, map).getInstances());
        ctx.putSessionObject("TopNomenclature", filter);
    }

    /**
     * True only when the type's "isUser" metadata equals "true"; null or any other value yields
     * false.
     */
    protected boolean isUserClassifier(Type type){
        return "true".equals(Util.getFirstValueOfMeta(type, "isUser"));
    }

}
