/*
 * Handles a form request that refreshes currency-related fields. It syncs the session form from
 * the request, picks the effective date, and resolves the selected currency and its rate record
 * valid on that date. The unit count and the rate are then written in three places: the form
 * instance, the request parameters under the form prefix, and JSON choices for the client. A
 * missing attribute or an unresolved currency returns an empty response, while a missing rate
 * record only clears the rate on the client.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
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
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

/**
 * Заполняет курс и количество единиц валюты по записям классификаторов, действительным на заданную дату
 *
 */
public class Currency22Control implements Control, PaymentConstants {
  public JSONDefinition control(Context ctx,
      ActionMapping mapping,
      HttpServletRequest request,
      HttpServletResponse response,
      Parameters param) throws Exception {
    // The date starts as the request's global date. An applyRateDate set on the form wins;
    // otherwise a KDTDeclaration that passes Util.isVdt uses its DTdeclarationDate.
    Date globalDate = Util.getGlobalDate(request);
    JSONDefinition json = new JSONDefinition();
    Form form = (Form) ctx.getSessionObject("_form");
    form.update(param);
    // Parameter keys carry the form prefix plus a dot, e.g. prefix "goods" gives
    // "goods.currencyRatio"; with no prefix the key stays bare.
    String prefix = (form.getPrefix() != null && form.getPrefix().length() != 0) ? form.getPrefix() + "." : "";    
    Instance dec = form.getInstance();
    Type type = dec.getType();
    if (!Util.isEmptyOrNull(dec, "applyRateDate")) {
      globalDate = (Date)Util.get(dec, "applyRateDate");
    } else if (Util.instanceOf(dec, "KDTDeclaration") && Util.isVdt(dec) && Util.get(dec, "DTdeclarationDate") != null) {
      globalDate = (Date)Util.get(dec, "DTdeclarationDate");
    }
    Attribute currencyAttribute = type.getAttribute("currency");
    // Types without a currency or currencyExchange attribute have nothing to fill, so the empty
    // JSON is returned.
    if (!type.isAvailable(currencyAttribute)) {
      return json;
    }
    Instance currency = getCurrency(globalDate, currencyAttribute, dec);
    if (currency == null) {
      return json;
    }
    Attribute currencyExchangeAttribute = type.getAttribute("currencyExchange");
    if (!type.isAvailable(currencyExchangeAttribute)) {
      return json;
    }
    String currencyCode = (String)Util.get(currency, "code");
    Instance currencyExchange = getCurrencyExchange(globalDate, currencyExchangeAttribute, currencyCode);
    Integer currencyQuantity = (Integer)Util.get(dec, "currencyRatio");
    if (currencyExchange != null) {
      Integer currencyScale = (Integer)Util.get(currencyExchange, "scale");
      // A scale of null or 0 on the rate record falls back to CurrencyUtil, using the digit code
      // and the declaration date. For EpiAutoWareConsignment and EpiRailwayWareConsignment, that
      // date is read from the parent declaration instance.
      if (currencyScale == null || currencyScale == 0) {
        Date declarationDate = (Date)Util.get(dec, "declarationDate");
        if (Util.instanceOf(dec, "EpiAutoWareConsignment") || Util.instanceOf(dec, "EpiRailwayWareConsignment")) {
          declarationDate = (Date) Util.get((Instance)Util.get(dec, "declaration"), "declarationDate");
        }
        currencyScale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(currencyCode, declarationDate);
      }
      // The ratio is rewritten only when it differs. For example, a stored 1 with a scale of 100
      // sets 100 and sends a currencyRatio choice; equal values send nothing for it.
      if (currencyQuantity == null || !currencyQuantity.equals(currencyScale)) {
        currencyQuantity = currencyScale;
        Util.set(dec, currencyQuantity, "currencyRatio");
        param.put(prefix + "currencyRatio", Format.c(currencyQuantity));
        Choice ch = new Choice();
        ch.add("currencyRatio", "", Format.c(currencyQuantity), 0);
        json.addChoice(ch);
      }
      // The rate choice is sent whenever a rate record exists, even when the value has not
      // changed.
      Choice ch = new Choice();
      ch.add("currencyExchange.currency", "", Util.get(currencyExchange, "currency"), 0);
      json.addChoice(ch);
      // The USD or EUR copy of the rate is filled only when no applyRateDate is set, and only for
      // the digit codes "840" and "978".
      if (Util.isEmptyOrNull(dec, "applyRateDate")) {
        if ("840".equals(currencyCode)) {
          ch = new Choice();
          ch.add("currencyExchangeUSD.currency", "", Util.get(currencyExchange, "currency"), 0);
          json.addChoice(ch);
          param.put(prefix + "currencyExchangeUSD" + "." + "currency", Format.c(Util.get(currencyExchange, "currency")));
        } else if ("978".equals(currencyCode)) {
          ch = new Choice();
          ch.add("currencyExchangeEUR.currency", "", Util.get(currencyExchange, "currency"), 0);
          json.addChoice(ch);
          param.put(prefix + "currencyExchangeEUR" + "." + "currency", Format.c(Util.get(currencyExchange, "currency")));
        }
      }
      Util.set(dec, Util.get(currencyExchange, "currency"), "currencyExchange.currency");      
      param.put(prefix + "currencyExchange" + "." + "currency", Format.c(Util.get(currencyExchange, "currency")));      
    } else {
    	// With no single valid rate record the client field is blanked, but the instance and the
    	// parameters keep their values.
    	Choice ch = new Choice();
      ch.add("currencyExchange.currency", "", "", 0);
      json.addChoice(ch);
    }
    
    return json;
  }

  private Instance getCurrencyExchange(Date globalDate, Attribute currencyExchangeAttribute, String code) {
    // The rate classifier is the basis type of the component attribute. The "Current" filter gets
    // the code plus the same date as both bounds, and only a unique match is returned.
    PredictableType pt = (PredictableType) ((ComponentAttribute)currencyExchangeAttribute).getBasisType();
    Instance in = pt.newInstance();
    Util.set(in, code, "code");
    Util.set(in, globalDate, "onDate");
    Util.set(in, globalDate, "offDate");
    Collection<Instance> col = pt.filterByExample("Current", in).getInstances();
    if (col.size()==1) {
      return col.iterator().next();
    }
    return null;
  }

  private Instance getCurrency(Date globalDate, Attribute currencyAttribute, Instance dec) {
    PredictableType pt = (PredictableType) ((ComponentAttribute)currencyAttribute).getBasisType();
    Instance in = pt.newInstance();
    // The example starts as a copy of the form's selected currency, with both dates set to the
    // effective date and alpha3 cleared before filtering.
    Util.copy((Instance)Util.get(dec, "currency"), in);
    Util.set(in, globalDate, "onDate");
    Util.set(in, globalDate, "offDate");
    Util.set(in, null, "alpha3");    
    Collection<Instance> col = pt.filterByExample("OnOff", in).getInstances();
    if (col.size() == 1) {
      return (Instance)col.iterator().next();
    }
    return null;
  }
}
