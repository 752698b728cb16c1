/*
 * Builds the paged result list for a rates filter, passing two named values in a map and leaving
 * the example instance unchanged. The values are a sign and a transport category code, both taken
 * from the ware instance of the session form. process stores that instance, and createCollection
 * reads it, so process must run first. Compared with the US rates filter, the sign "2" also covers
 * the two utilization ware types.
 */
package com.torvaren.customs.filter;

import com.torvaren.customs.activity.CreateFilter;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Settings;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class TuningUTRatesFilter extends CreateFilter implements ClassFilter {

  /**
   * Instance of the session form; it stays null until process runs.
   */
  private Instance ware = null;

  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
        Parameters param) throws Exception {
    ware = ((Form) ctx.getParent().getSessionObject("_form")).getInstance();
    execute(ctx, mapping, request, response, param);
  }

  protected void createCollection(Context ctx, Instance curr, Filter filter) {
    Settings settings = Settings.getInstance(ctx);
    String value = settings.getValue("FILTER_PAGE_SIZE");
    if (value == null) {
      // A missing setting is written back as "10".
      value = "10";
      settings.setValue("FILTER_PAGE_SIZE", value, "Количество записей на странице фильтра.");
    }
    int ps = 10;
    try {
      // A non-numeric value leaves ps at 10.
      ps = Integer.parseInt(value);
    } catch (NumberFormatException ex) {
      // do nothing
    }
    Instance ut = curr;
    Map<String, Object> map = new HashMap<String, Object>();
    // Four ware types give sign "2": DTUtilizationFLWare, DTEDUtilizationFLWare, DTUSFLWare and
    // DTEDUSFLWare. A ware of any other type gives "1".
    map.put(
        "sign",
        (Util.instanceOf(ware, "DTUtilizationFLWare") || Util.instanceOf(ware, "DTEDUtilizationFLWare")
            || Util.instanceOf(ware, "DTUSFLWare") || Util.instanceOf(ware, "DTEDUSFLWare")) ? "2" : "1");
    // categoryCode holds whatever value the ware has at transpCategory.code.
    map.put("categoryCode", Util.get(ware, "transpCategory.code"));
    PredictableType ct = (PredictableType) ut.getType();
    ct.setPageSize(ps);
    ctx.putSessionObject("FILTER_PAGE_SIZE", ps);
    filter.setCollection((PageableCollection) ct.filterByExample(getFilterPrefix(), ut, map).getInstances());
    // The filter is given the exact map that produced the collection.
    filter.setMapping(map);
  }

  protected String getFilterPrefix() {
    return "TuningOnOff";
  }

}
