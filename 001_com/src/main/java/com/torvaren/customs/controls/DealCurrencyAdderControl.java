/*
 * Finds the exchange rate of the declaration's deal currency on the global date, or creates one
 * from the rate typed in the declaration, and fills the rate fields in the response. The lookup
 * uses the Current filter with an example holding the code, a blank name, and the date as both
 * onDate and offDate. No match stores a new non-system rate named after the currency; one match is
 * offered unless the declaration holds a different rate; several matches give a message.
 * Afterwards each ware's contract cost is recomputed. The three protected getters supply the
 * attribute names and can be overridden.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.dcc1.ComputeContractCostControl2;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.type.PredictableType;

/****************************
 *  Контрол для добавления курсов валют
 ****************************/
public class DealCurrencyAdderControl implements Control, PaymentConstants {


  /* (non-Javadoc)
   * @see com.torvaren.customs.controls.Control#control(com.torvaren.ujs.engine.Context, org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.torvaren.customs.util.Parameters)
   */
  public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
    JSONDefinition def = new JSONDefinition();
    Form form = (Form) ctx.getSessionObject("_form");
    form.update(param);
    Instance dec = form.getInstance();

    Date date = Util.getGlobalDate(request);

    // The value type of the rate component is the classifier searched. Its fresh instance serves
    // first as the filter example and then, on no match, as the stored record.
    Attribute attr = form.getType().getAttribute(getCurrComponentName());
    PredictableType pt = (PredictableType) Util.getValueType(attr);
    Instance filter = pt.newInstance();
    pt.setPageSize(10);
    String sh = (String) Util.get(dec,getCurrCodeName()); // DealCurrencyCode.code
    
    // Without a currency code the control returns before the lookup and before the ware costs are
    // updated.
    if(sh == null) return def;
    Util.set(filter, "", "name");
    Util.set(filter, date, "onDate");
    Util.set(filter, date, "offDate");
    Util.set(filter, sh, "code");
    
    Collection<Instance> collection = pt.filterByExample("Current", filter).getInstances();
    
    if(collection.size() == 0) {
      Double currency = (Double) Util.get(dec, getCurrName()); // DealCurrencyRate.currency
      // A new rate is created only from a non-zero rate in the declaration. Otherwise, and also
      // when Currency.find gives null, the control returns without touching the wares.
      if(currency == null || currency.doubleValue() == 0) return def;
      Util.set(filter, Boolean.FALSE, "isSystem");
      Util.set(filter, currency, "currency");

      Instance currencyCode = Currency.find(ctx, sh, date);
      if(currencyCode == null) return def;
      Util.set(filter, Util.get(currencyCode,"name"), "name");
      try {
        // Any exception from store is reported as a rate already set for the period.
        filter.store();
        // Codes "840" and "978" also copy the rate into the currencyExchangeUSD or
        // currencyExchangeEUR field.
        if("840".equals(sh)) {
          Choice ch = new Choice();
          ch.add("currencyExchangeUSD.currency", "", Util.get(filter,"currency"), 0);
          def.addChoice(ch);
        } else if("978".equals(sh)) {
          Choice ch = new Choice();
          ch.add("currencyExchangeEUR.currency", "", Util.get(filter,"currency"), 0);
          def.addChoice(ch);
        }
      } catch(Exception e) {
        def.addMessage("Значение курса валюты уже установлено на данный период.");
      }
      
    } else if(collection.size() == 1) {
      Choice choice = new Choice();
      Instance instance = (Instance) collection.iterator().next();
      Double c = (Double) Util.get(instance, "currency");
      Double cOld = (Double) Util.get(dec,getCurrName()); // DealCurrencyRate.currency
      // If the declaration's rate differs from the stored one, only a message is added and the
      // rate fields stay as they are. A null declaration rate, or an equal one, is replaced by the
      // stored value.
      if(!c.equals(cOld) && cOld != null) {
        if (!c.equals(cOld)) def.addMessage("Введенный курс валюты не совпадает с сегодняшним.\nДля редактирования вызовите фильтр.");
      } else {
        choice.add(getCurrName(), "", Format.c(c),0); // DealCurrencyRate.currency
        if("840".equals(sh)) {
          Choice ch = new Choice();
          ch.add("currencyExchangeUSD.currency", "", c, 0);
          def.addChoice(ch);
        } else if("978".equals(sh)) {
          Choice ch = new Choice();
          ch.add("currencyExchangeEUR.currency", "", c, 0);
          def.addChoice(ch);
        }
        
      }
      // The choice is added in both branches; after a mismatch it carries no fields.
      def.addChoice(choice);
    } else {
      def.addMessage("Невозможно выбрать курс валюты. Существует несколько курсов на сегодняшний день.\nВызовите фмльтр и выберите один из вариантов.");
    }

    
    // This runs after every lookup outcome except the early returns. For each ware it passes
    // invoiceCost, the deal rate, DealCurrencyQuantity and contractCost to updateCost.
    Collection<Instance> wares = (Collection<Instance>)form.getValue("wares");
    for(Instance ware : wares) {
      ComputeContractCostControl2.updateCost(ware,"invoiceCost","DealCurrencyRate.currency","DealCurrencyQuantity","contractCost");
      
    }
    return def;
  }
  
  protected String getCurrComponentName() {
    return "DealCurrencyRate";
  }
  
  protected String getCurrCodeName() {
    return "DealCurrencyCode.code";
  }
  
  protected String getCurrName() {
    return "DealCurrencyRate.currency";
  }
  
}
