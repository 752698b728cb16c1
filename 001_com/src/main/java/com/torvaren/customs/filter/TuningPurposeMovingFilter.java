/*
 * Builds the paged result list for a filter page, keeping only records whose typeDecl matches the
 * declaration type of the form held in the session under "_form". process stores that form's
 * instance and type in fields and then calls the inherited execute. createCollection reads the
 * type field, which only process assigns, so process must run on this object before it. The page
 * size comes from the FILTER_PAGE_SIZE setting and is also placed in the session.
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
import org.configurator.Type;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class TuningPurposeMovingFilter extends CreateFilter implements ClassFilter {

  /**
   * Type of the session form's instance; it stays null until process runs.
   */
  private Type type = null;
  private Instance dec = null;

  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
        Parameters param) throws Exception {
    dec = ((Form) ctx.getParent().getSessionObject("_form")).getInstance();
    type = dec.getType();
    execute(ctx, mapping, request, response, param);
  }

  protected void createCollection(Context ctx, Instance curr, Filter filter) {
    Settings settings = Settings.getInstance(ctx);
    String value = settings.getValue("FILTER_PAGE_SIZE");
    // A missing setting is written back as "10", so later reads find a value.
    if (value == null) {
      value = "10";
      settings.setValue("FILTER_PAGE_SIZE", value, "Количество записей на странице фильтра.");
    }
    int ps = 10;
    // A value of "25" gives 25, while a value such as "abc" leaves ps at 10. Zero or negative
    // numbers are passed on unchanged.
    try {
      ps = Integer.parseInt(value);
    } catch (NumberFormatException ex) {
      // do nothing
    }
    String typeCode = Util.getDeclarationType(type);
    // The declaration type code goes into curr's typeDecl, so the example itself carries the
    // condition that filterByExample matches on.
    Util.set(curr, typeCode, "typeDecl");
    PredictableType ct = (PredictableType) curr.getType();
    ct.setPageSize(ps);
    // The session receives the same page size as the type, boxed as an Integer.
    ctx.putSessionObject("FILTER_PAGE_SIZE", ps);
    filter.setCollection((PageableCollection) ct.filterByExample(getFilterPrefix(), curr).getInstances());
  }

  protected String getFilterPrefix() {
    return "TuningOnOff";
  }

}
