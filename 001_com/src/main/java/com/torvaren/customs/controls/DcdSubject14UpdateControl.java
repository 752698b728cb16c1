/*
 * Keeps a subject component of the declaration in step with a subject classifier when isRB is
 * false. The current component is copied into a ForeignSubjectClassifier example dated with the
 * global date and filtered by OnOffInsert, ten records per page. One non-system match gives its
 * name to the form; if the submitted name was unchanged, it also takes the form's address and is
 * stored. No match creates and stores a new non-system record. The records are then passed to
 * createJSON, and the shared definition is returned.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class DcdSubject14UpdateControl extends SubjectUpdateControl {

  /**
   * True for country code "112" or no country code. Those declarations go through the superclass
   * control unchanged.
   */
  private boolean isRB(Instance dec) {
    String code=(String)Util.get(dec,"declarantCountry147.code");
    if("112".equals(code) || code==null) return true;
    return false;
  }

  @Override
  public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
  
    Form form = (Form) ctx.getSessionObject("_form");
    if (isRB(form.getInstance())) return super.control(ctx, mapping, request, response, param);
    Date globalDate = Util.getGlobalDate(request);
    String name = param.getParameterValue("typeName");
    // This is read before form.update, so the name already held by the form can be compared with
    // the one submitted.
    String formOldName = (String) Util.get(form.getInstance(), name + ".name");
    form.update(param);
    // When createByInstance reports true, the definition is returned without a classifier lookup.
    if (createByInstance(ctx, response, param)) return definition;
    Instance in = form.getInstance();
    Type type = in.getType();
    ComponentAttribute attr = (ComponentAttribute) type.getAttribute(name);
    Instance curr = (Instance) Util.get(in, name);
    curr = Util.copy(curr, attr.getBasisType().newInstance());

    Instance newCurr = ctx.getTypeFactory().getType("ForeignSubjectClassifier").newInstance();
    Util.copy(curr, newCurr);
    Util.set(newCurr, globalDate, "onDate");
    Util.set(newCurr, globalDate, "offDate");
    PredictableType ct = (PredictableType) newCurr.getType();
    ct.setPageSize(10);
    Collection<Instance> col = ct.filterByExample("OnOffInsert", newCurr).getInstances();
    if (col.size() == 1) {
      Instance sub = col.iterator().next();
      Boolean isSystem = (Boolean) Util.get(sub, "isSystem");

      if (!isSystem) {
        String newName = (String) Util.get(form.getInstance(), name + ".name");
        Util.set(form.getInstance(), Util.get(sub, "name"), name + ".name");

        // Only when the submitted name equals the previous one is a changed, non-empty address
        // written back to the classifier record and stored.
        if (newName.equals(formOldName)) {
          String newAddr = (String) Util.get(form.getInstance(), name + ".address");
          String oldAddr = (String) Util.get(sub, "address");
          if (newAddr != null && newAddr.length() > 0 && !newAddr.equals(oldAddr)) Util.set(sub, newAddr, "address");
          sub.store();
        }
      }
    } else if (col.size() == 0) {
      String currName = param.getParameterValue("currentName");
      if (currName == null) currName = "";
      // When the edit came from a name field, such as currentName "subject.name", the new record
      // gets an empty address instead of the form's address.
      boolean isName = currName.endsWith(".name");
      Instance sub = ct.newInstance();

      String newName = (String) Util.get(form.getInstance(), name + ".name");
      Util.set(sub, newName, "name");
      String newAddr = isName ? null : (String)Util.get(form.getInstance(), name + ".address");
      if (newAddr != null && newAddr.length() != 0) Util.set(sub, newAddr, "address");
      else Util.set(sub, "", "address");
      Util.set(sub, globalDate, "onDate");
      Util.set(sub, Boolean.FALSE, "isSystem");
      sub.store();
      // The created record becomes the only result, so createJSON receives it just like a single
      // match.
      col = new ArrayList<Instance>();
      col.add(sub);
    }

    createJSON(col, param, name);
    return definition;
  }
}
