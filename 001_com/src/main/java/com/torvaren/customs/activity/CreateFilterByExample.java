/*
 * Builds a filter page for a type named directly by the "clazz" request parameter rather than for
 * an attribute of the parent form, so it skips the class-filter and metadata date logic of
 * CreateFilter. The example instance is bound to the global date on both onDate and offDate. The
 * collection is loaded through the inherited createCollection, so TSCostClassifier deduplication
 * still applies. An optional "prefix" parameter overrides the Filter prefix before update.
 * Synchronisation comes from the "synch" request parameter instead of metadata.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;

public class CreateFilterByExample extends CreateFilter{

    public void process(Context ctx,
                        ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        Parameters param) throws Exception{

        TypeFactory fac = ctx.getTypeFactory();
        String name = param.getParameterValue("typeName");
        String clazz = param.getParameterValue("clazz");
        Type type = fac.getType(clazz);

        Instance curr = type.newInstance();
        String description = Util.getFirstValueOfMeta(type, "description");
        Filter filter = new Filter(name, curr, null, curr.getType(), description, "OnOff");
        filter.setSystem(!isUserClassifier(type));
        String prefix = param.getParameterValue("prefix");
        // An empty or absent prefix leaves the "OnOff" prefix given to the constructor.
        if (!StringUtil.isNullOrEmpty(prefix)) {
            filter.setPrefix(prefix);
        }
        filter.update(param);
        Date globalDate = Util.getGlobalDate(request);
        Util.set(curr, globalDate, "onDate");
        Util.set(curr, globalDate, "offDate");
        createCollection(ctx, curr, filter);
        ctx.putSessionObject("_form", filter);
        if(Util.instanceOf(curr, "NomenclatureClassifier")) {
            setTopNomenclatureFilter(ctx, curr, param);
        }
        // Removed before the check so only a request with synch "true" (any case) leaves the flag
        // set.
        ctx.removeSessionObject("synch");
        String synch = param.getParameterValue("synch");
        if ("true".equalsIgnoreCase(synch)) {
            ctx.putSessionObject("synch", Boolean.TRUE);
        }
    }

}
