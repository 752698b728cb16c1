/*
 * Keeps a dated transport reference record in step with the transport component edited on the
 * session form. The "updateTypeName" parameter names that component attribute. After the form is
 * updated from the request, a copy of the component, dated with the global date as both onDate and
 * offDate, serves as the example for the "OnOffInsert" filter. If exactly one non-system record
 * matches, the form takes its identifier; if the identifier was not changed by this request,
 * changed non-empty values are copied onto the record through an attribute map and the record is
 * stored. If none matches, a new record is built from the form and stored.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class UpdateEpiTransportDetails implements Activity {

   public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
      Date globalDate = Util.getGlobalDate(request);
      Form form = (Form) ctx.getSessionObject("_form");
      String name = param.getParameterValue("updateTypeName");
      // Read before form.update so it can later be compared with the value after the update, which
      // tells whether this request changed the identifier.
      String formOldId = (String) Util.get(form.getInstance(), name + ".transportIdentifier");
      form.update(param);
      // Without an identifier after the update there is nothing to match, so the method ends.
      if (null == Util.get(form.getInstance(), name + ".transportIdentifier")) {
         return;
      }
      Instance in = form.getInstance();
      Type type = in.getType();
      // Keys are attribute paths on the form instance, values are attribute names on the reference
      // record; the name-dependent pairs are added only for the two railway form names.
      Map<String, String> map = new HashMap<String, String>();
      map.put("transportType.code", "typeTransportCode");
      if (in.getName().equals("EpiRailwayTransportMainDetails")) {
         map.put("transportNationality.code", "countryCode");
         map.put("transportNationality.alpha2", "countryAlpha2");
      }
      map.put("transportMark.code", "markiTSCode");
      map.put("transportMark.name", "markiTSName");
      map.put(name + ".vin", "vin");
      if (in.getName().equals("EpiRailwayTransportDetails")) {
         map.put("country.alpha2", "countryAlpha2");
         map.put("country.code", "countryCode");
      }

      ComponentAttribute attr = (ComponentAttribute) type.getAttribute(name);
      Instance curr = (Instance) Util.get(in, name);
      // The component is passed through Util.copy into a new instance of the attribute's basis
      // type, and the dates are then set on the result, which is used only as the filter example.
      curr = Util.copy(curr, attr.getBasisType().newInstance());
      Util.set(curr, globalDate, "onDate");
      Util.set(curr, globalDate, "offDate");
      PredictableType ct = (PredictableType) curr.getType();
      ct.setPageSize(10);
      Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
      // Only a result of exactly one or zero records leads to a write; any other count ends the
      // method with nothing changed.
      if (col.size() == 1) {
         Instance sub = col.iterator().next();
         Boolean isSystem = (Boolean) Util.get(sub, "isSystem");
         // System records are left untouched, and the form keeps the identifier it already has.
         if (!isSystem) {
            String newId = (String) Util.get(in, name + ".transportIdentifier");
            // The form takes the record's identifier even when the attribute copy below is skipped
            // because the identifier changed.
            Util.set(form.getInstance(), Util.get(sub, "transportIdentifier"), name + ".transportIdentifier");
            // newId was read before the line above overwrote the form value, so this compares the
            // user's input with the value before the update.
            if (newId.equals(formOldId)) { // идентификация не менялась
               String oldAttr, newAttr;
               for (String tmp : map.keySet()) {
                  newAttr = (String) Util.get(in, tmp);
                  oldAttr = (String) Util.get(sub, map.get(tmp));
                  if ((newAttr == null) || newAttr.length() <= 0 || newAttr.equals(oldAttr)) { // skip empty or unchanged values
                     continue;
                  }
                  Util.set(sub, newAttr, map.get(tmp));
               }
               sub.store();
               return;
            }
         }
      }
      else
         if (col.size() == 0) {
            // If the field being edited is the identifier itself, the new record gets empty
            // strings for every mapped attribute instead of form values.
            String currName = param.getParameterValue("currentName");
            if (null == currName) {
               currName = "";
            }
            boolean isId = currName.endsWith(".transportIdentifier");
            Instance sub = ct.newInstance();
            String newId = (String) Util.get(in, name + ".transportIdentifier");
            Util.set(sub, newId, "transportIdentifier");
            String newAttr;
            for (String tmp : map.keySet()) {
               newAttr = isId ? null : (String) Util.get(in, tmp);
               if ((newAttr == null) || newAttr.length() == 0) {
                  Util.set(sub, "", map.get(tmp));
                  continue;
               }
               Util.set(sub, newAttr, map.get(tmp));
            }
            // Only onDate is set here; offDate keeps whatever value ct.newInstance gives it.
            Util.set(sub, globalDate, "onDate");
            Util.set(sub, Boolean.FALSE, "isSystem");
            sub.store();
            col = new ArrayList<Instance>();
            col.add(sub);
            return;
         }
   }

}
