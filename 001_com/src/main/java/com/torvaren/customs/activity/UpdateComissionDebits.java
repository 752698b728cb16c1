/*
 * Copies the declaration's registration number onto the Debit records that belong to it. The
 * declaration is the form instance in the session. A Debit example instance gets its outNumber,
 * its declarationDate and a declaration type code chosen from its type, and the Debit type's
 * "Declaration" filter returns the matching records. Each match gets regNumber set from regNumC
 * and is stored.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class UpdateComissionDebits implements Activity{

  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
    Form form = (Form)ctx.getSessionObject("_form");
    Instance decl = form.getInstance();
    TypeFactory fac = ctx.getTypeFactory();
    Type debitType = fac.getType("Debit");
    Instance debit = debitType.newInstance();
    Util.set(debit, Util.get(decl, "outNumber"), "outNumber");
    Util.set(debit, Util.get(decl, "declarationDate"), "declarationDate");
    // The type checks run in order and the first match wins; a declaration that matches none of
    // them gets the last, fallback code.
    if (Util.instanceOf(decl, "KDTTs"))
      Util.set(debit, "КТС", "declarationType");
    else
      if (Util.instanceOf(decl, "KDTDeclaration"))
        Util.set(debit, "КДТ", "declarationType");
      else
        if (Util.instanceOf(decl, "DTUtilization") || Util.instanceOf(decl, "DTUS"))
          Util.set(debit, "РС", "declarationType");
        else
          Util.set(debit, "ДТ", "declarationType");
    // The example instance only carries filter criteria and is not stored here; only the matched
    // records are written.
    Collection<Instance> col = ((PredictableType)debitType).filterByExample("Declaration", debit).getInstances();
    for (Instance in : col) {
      Util.set(in, Util.get(decl, "regNumC"), "regNumber");
      in.store();
    }
  }

}
