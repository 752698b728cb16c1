/*
 * Renumbers the wares of the session form's declaration with consecutive wareIndex values from 1.
 * When the "logEvent" parameter is non-empty, it then writes a log entry for the declaration
 * through WareMysticismLogging.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.WareMysticismLogging;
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

public class UpdateIndexes implements Activity {

  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
    Form form = (Form)ctx.getSessionObject("_form");
    Instance dec = form.getInstance();
    Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");
    updateIndxs(wares, "wareIndex");
    String event = param.getParameterValue("logEvent");
    if (event != null && event.length() > 0) {
      new WareMysticismLogging().saveLog(request, dec, event);
    }
  }

  /**
   * A null collection is ignored. Each ware's 1-based position in iteration order becomes its
   * wareIndex, and only wares whose index is null or different are stored. For example, indexes 2,
   * 2 become 1, 2, and only the first ware is written.
   */
  public static void updateIndxs(final Collection<Instance> col, final String indexStr){
     if (col != null) {
            int i = 1;
            for (Iterator<Instance> it = col.iterator(); it.hasNext();) {
               Instance in = it.next();
               Short ind = (Short)Util.get(in, indexStr);
               if (ind == null || ind.shortValue() != i) {
                  Util.set(in, new Short((short)i), indexStr);
                  in.store();
               }
               i++;
            }
         }
      }

   }
