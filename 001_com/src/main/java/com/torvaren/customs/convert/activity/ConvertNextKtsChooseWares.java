/*
 * Combines record selection and ware choice in one step. It loads the "iid" records of type
 * typeName, stores them as "_types_to_convert_", and opens the first record's wares as "_form".
 * Without "iid" it returns before touching the session or context.
 */
package com.torvaren.customs.convert.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class ConvertNextKtsChooseWares implements Activity {

  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
      Parameters param) throws Exception {
  
    String[] iid = param.getParameterValues("iid");
    String typeName = param.getParameterValue("typeName");
    String prefix = param.getParameterValue("prefix");

    if (iid == null) return;

    List<Instance> selected = new ArrayList<Instance>();
    Type type = ctx.getTypeFactory().getType(typeName);

    for (String id : iid) {
      // Ids must be numeric, or NumberFormatException ends the request. Ids with no record are
      // skipped, so the form can hold fewer items than ids.
      Instance instance = type.getInstance(Long.parseLong(id));
      if (instance != null) selected.add(instance);
    }

    CollectionForm form = new CollectionForm(selected, type);
    form.init();
    // Only the first selected record's wares are offered; the whole selection is still stored
    // below.
    Instance dec = form.next();

    Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");
    CollectionForm cf = new CollectionForm(wares, form.getAttribute("wares").getValueType());

    // The selection goes under the same key that ConvertNextKts reads when converting.
    ctx.putSessionObject("_types_to_convert_", form);
    ctx.putSessionObject("_form", cf);
    ctx.putObject("prefix", prefix);
    ctx.putObject("typeName", typeName);
  }
}
