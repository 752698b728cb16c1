/*
 * Adds reason records to the declaration on the session form, taken from the
 * ReasonApplyMethodClassifier entries that match the request's global date. The limit comes from
 * the declaration's cost method code, or, when the form's static text for that field is "*", from
 * the highest cost method code among its wares. Each classifier entry whose cost method is below
 * the limit and not yet seen becomes a new reason linked to the declaration. The reason holds the
 * entry's cost method and name and is stored and appended. After the limit is found, both branches
 * run the same filtering and creation steps.
 */
package com.torvaren.customs.activity.dts2;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class FillInReasson implements Activity {


  public void process(Context ctx, ActionMapping mapping, final HttpServletRequest request, final HttpServletResponse response, 
    Parameters param) throws Exception {
    Form form = (Form)ctx.getSessionObject("_form");
    Instance dec = form.getInstance();
    TypeFactory fac = ctx.getTypeFactory();
    // ex serves only as the example for the classifier filter, and its type supplies
    // filterByExample.
    Instance ex = fac.getType("ReasonApplyMethodClassifier").newInstance();
    Type type = ex.getType();
    String numberMethods = form.getStaticText("costMethod.code");
    if (!numberMethods.equals("*")) {
      int numberMethod = 0;
      try {
        // A missing or non-numeric declaration code ends the activity without adding anything,
        // since Integer.parseInt throws NumberFormatException for null too.
        numberMethod = Integer.parseInt((String)Util.get(dec, "costMethod.code"));
      }
      catch (NumberFormatException e) {
        return;
      }
      Date dateOn = Util.getGlobalDate(request);
      // The example passed to the "FullOnOff" filter has both onDate and offDate set to the global
      // date.
      Util.set(ex, dateOn, "onDate");
      Util.set(ex, dateOn, "offDate");
      Collection<Instance> col = ((PredictableType)type).filterByExample("FullOnOff", ex).getInstances();
      if (col != null) {
        HashSet<Integer> set = new HashSet<Integer>();
        Collection<Instance> colReason = (Collection<Instance>)Util.get(dec, "reasons");
        for (Iterator<Instance> iterator = col.iterator(); iterator.hasNext(); ) {
          Instance in = iterator.next();
          // A new reason is built for every entry, but only those that pass the checks below are
          // stored.
          Instance reason = Util.getAttributeType(dec.getType(), "reasons").newInstance();
          try {
            Integer cm = Integer.parseInt((String)Util.get(in, "costMethod"));
            // Example: limit 3 and entries with cost methods 1, 2, 2, 3, 5 give reasons for 1 and
            // 2. The second 2 is a duplicate, 3 and 5 are not below the limit, and an entry with a
            // non-numeric code is skipped.
            if (set.contains(cm) || 
              cm.intValue() >= numberMethod)
              continue;
            set.add(cm); 
          } catch (NumberFormatException e) { continue; }
          // With no reasons collection on the declaration, a new local list is used, so sortIndex
          // starts at 0.
          if (colReason == null)
            colReason = new ArrayList<Instance>(); 
          Util.set(reason, dec, "declaration");
          Util.set(reason, Util.get(in, "costMethod"), "reason.costMethod");
          Util.set(reason, (String)Util.get(in, "name"), "reason.name");
          // sortIndex is the collection size before the add, so new reasons continue the existing
          // numbering; two existing reasons make the next ones 2, 3 and so on.
          Util.set(reason, (short)colReason.size(), "sortIndex");
          reason.store();
          colReason.add(reason);
        } 
      } 
    } else if (numberMethods.equals("*")) {
      Collection<Instance> waresCol = (Collection<Instance>)Util.get(dec, "wares");
      // The limit starts at 0, so with no wares no entry with a cost method of zero or more
      // passes.
      Integer numberMethod = Integer.valueOf(0);
      if (waresCol != null) {
        int i = 1;
        for (Iterator<Instance> iterator = waresCol.iterator(); iterator.hasNext(); ) {
          Instance wares = iterator.next();
          try {
            // Keeps the largest ware code; wares 1, 4, 2 give a limit of 4. Any missing or
            // non-numeric ware code ends the activity.
            if (numberMethod.intValue() < 
              Integer.parseInt((String)Util.get(wares, "costMethod.code")))
              numberMethod = Integer.valueOf(Integer.parseInt((String)Util.get(wares, "costMethod.code"))); 
          } catch (NumberFormatException e) {
            return;
          } 
          i++;
        } 
      } 
      Date dateOn = Util.getGlobalDate(request);
      Util.set(ex, dateOn, "onDate");
      Util.set(ex, dateOn, "offDate");
      Collection<Instance> col = ((PredictableType)type).filterByExample("FullOnOff", ex).getInstances();
      if (col != null) {
        HashSet<Integer> set = new HashSet<Integer>();
        Collection<Instance> colReason = (Collection<Instance>)Util.get(dec, "reasons");
        for (Iterator<Instance> iterator = col.iterator(); iterator.hasNext(); ) {
          Instance in = iterator.next();
          Instance reason = Util.getAttributeType(dec.getType(), "reasons").newInstance();
          try {
            Integer cm = Integer.parseInt((String)Util.get(in, "costMethod"));
            if (set.contains(cm) || 
              cm.intValue() >= numberMethod.intValue())
              continue;
            set.add(cm); 
          } catch (NumberFormatException e) { continue; }
          if (colReason == null)
            colReason = new ArrayList<Instance>(); 
          Util.set(reason, dec, "declaration");
          Util.set(reason, Util.get(in, "costMethod"), "reason.costMethod");
          Util.set(reason, (String)Util.get(in, "name"), "reason.name");
          Util.set(reason, (short)colReason.size(), "sortIndex");
          reason.store();
          colReason.add(reason);
        } 
      } 
    } 
  }
}
