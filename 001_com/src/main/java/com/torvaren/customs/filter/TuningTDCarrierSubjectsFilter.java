/*
 * Builds the paged list for a carrier-subject filter. When the carrier registration country code
 * on the session form is "112" or null, the inherited createCollection does all the work. Any
 * other code switches to a fresh NewForeignSubjectClassifier instance. That instance replaces curr
 * as the query example and becomes the instance and type of both the filter and its inner filter.
 * process stores the form instance and the typeName parameter, and createCollection needs both.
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

public class TuningTDCarrierSubjectsFilter extends CreateFilter implements ClassFilter {

  private Instance dec = null;
  /**
   * Value of the typeName request parameter, used as the prefix of the foreign unique-number path
   * read from dec.
   */
  private String name = null;

  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
        Parameters param) throws Exception {
    this.dec = ((Form) ctx.getParent().getSessionObject("_form")).getInstance();
    this.name = param.getParameterValue("typeName");
    execute(ctx, mapping, request, response, param);
  }

  protected void createCollection(Context ctx, Instance curr, Filter filter) {
    String code = (String) Util.get(dec, "carrierOrgRegCountryCode.code");
    // country code 112 or no country: default filtering; otherwise filter foreign subjects
    if ("112".equals(code) || (code == null)) {
      super.createCollection(ctx, curr, filter);
      return;
    }
    // This path is reached by every code except "112" and null, an empty string included.
    Settings settings = Settings.getInstance(ctx);
    String value = settings.getValue("FILTER_PAGE_SIZE");
    if (value == null) {
      value = "10";
      settings.setValue("FILTER_PAGE_SIZE", value, "Количество записей на странице фильтра.");
    }
    int ps = 10;
    try {
      ps = Integer.parseInt(value);
    } catch (NumberFormatException ex) {
      // do nothing
    }
    // Util.copy moves curr's values into the new instance first, and then uniqueNumber is
    // overwritten from the form.
    Instance newCurr = ctx.getTypeFactory().getType("NewForeignSubjectClassifier").newInstance();
    Util.copy(curr, newCurr);
    // With typeName "carrier" the path read is "carrierForeign.uniqueNumber".
    Util.set(newCurr, Util.get(dec, name + "Foreign.uniqueNumber"), "uniqueNumber");
    PredictableType ct = (PredictableType) newCurr.getType();
    ct.setPageSize(ps);
    ctx.putSessionObject("FILTER_PAGE_SIZE", ps);
    // The outer and inner filters are both set to newCurr and its type, so they hold the same
    // example the collection is built from.
    filter.setInstance(newCurr);
    filter.setType(newCurr.getType());
    filter.getFilter().setInstance(newCurr);
    filter.getFilter().setType(newCurr.getType());
    filter.setCollection((PageableCollection) ct.filterByExample(getFilterPrefix(), newCurr).getInstances());
  }

}
