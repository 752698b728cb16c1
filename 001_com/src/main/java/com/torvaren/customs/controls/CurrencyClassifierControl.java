/*
 * Fills the name field of a currency exchange classifier form from the currency classifier entry
 * whose code matches the form's code and is valid on the current date.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CurrencyClassifierControl implements Control {
  /**
   * возвращаем наименование валюты полученное по коду
   */
  public JSONDefinition control(Context ctx,
                                ActionMapping mapping,
                                HttpServletRequest request,
                                HttpServletResponse response,
                                Parameters param) throws Exception {
    JSONDefinition def = new JSONDefinition();
    Form form = (Form)ctx.getSessionObject("_form");
    // Forms of any other type get an empty response, and the form is synced from the request only
    // after this check passes.
    if (!Util.instanceOfImpl(form.getType(),"CurrencyExchangeClassifier") &&
        !Util.instanceOfImpl(form.getType(),"CurrencyExchangeRUBClassifier")) {
      return def;
    }
    form.update(param);
    String code = (String)Util.get(form.getInstance(),"code");
    // The lookup uses the current date rather than the request's global date.
    Instance cc = Currency.find(ctx,code,Util.getCurrentDate());
    String name = (String)Util.get(cc,"name");
    // When no name is found, the client gets a message instead of a choice.
    if (name!=null) {
      Choice ch = new Choice();
      ch.add("name","",name,0);
      def.addChoice(ch);
    } else {
      def.addMessage("Код валюты не определен! Проверьте, что такой код есть!");
    }
    return def;
  }
}
