/*
 * Renumbers a child collection of the session form's instance: the "typeChild" parameter names the
 * collection attribute, and each child's sortIndex becomes its 1-based position in iteration
 * order.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class UpdateSortIndexesFromParent implements Activity {

  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
    Form form = (Form)ctx.getSessionObject("_form");
    Instance inParent = form.getInstance();
    String colName = param.getParameterValue("typeChild");

    Collection<Instance> col = (Collection<Instance>)Util.get(inParent, colName);
    // A null collection leaves nothing to renumber.
    if (col != null) {
      int i = 1;
      for (Iterator<Instance> it = col.iterator(); it.hasNext(); ) {
        Instance inChild = it.next();
        Short ind = (Short)Util.get(inChild, "sortIndex");
        // Only children whose sortIndex is null or different are stored. For example, 1, 1, 5
        // becomes 1, 2, 3, with the second and third children written.
        if (ind == null || ind.shortValue() != i) {
          Util.set(inChild, new Short((short)i), "sortIndex");
          inChild.store();
        }
        i++;
      }
    }
  }
}
