/*
 * Opens ware selection for the first record of the stored selection. It takes the
 * "_types_to_convert_" form from the parent context's session and wraps that record's "wares" in a
 * new form stored as "_form". Prefix and typeName are passed on unchanged.
 */
package com.torvaren.customs.convert.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class ConvertKindToKindChooseWare implements Activity {

  @Override
  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
      Parameters param) throws Exception {


    String typeName = param.getParameterValue("typeName");
    String prefix = param.getParameterValue("prefix");

    CollectionForm form = (CollectionForm)ctx.getParent().getSessionObject("_types_to_convert_");
    form.init();
    // init followed by a single next call yields only the first selected record; any further
    // records are not offered for ware choice here.
    Instance dec = form.next();

    Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");
    // The ware form's type is the value type of the selection type's "wares" attribute.
    CollectionForm cf = new CollectionForm(wares, form.getAttribute("wares").getValueType());

    ctx.putSessionObject("_form", cf);
    ctx.putObject("prefix", prefix);
    ctx.putObject("typeName", typeName);
  }
}
