/*
 * Computes a ware's customs cost in the default currency and returns it to the form as a
 * "customCost" choice inside a JSONDefinition. In every path the value is the exchange rate
 * divided by the rate's scale, times the invoice cost, rounded half-up to the declaration's
 * currency scale. control serves a request and uses the exchange record found for the ware's
 * currency and the declaration date. compute uses the consignment's rate and divides by a scale
 * only when a Context is held in the ThreadLocal. computeDifferentWaresCurrencies looks up the
 * rate for the ware's own currency code.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.control.common.CheckSpecificPayments;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

public class TSCompute45EPIControl
  implements Control
{
  // Set by compute(Context, Session, Form) for its request; when null, compute(Session, Form) skips the exchange lookup
  public static final ThreadLocal<Context> ctx = new ThreadLocal<Context>();

  /**
   * Takes the form from the session key "_form" and applies the request parameters before reading
   * anything. If no exchange record is found, it clears customCost, stores the ware and returns an
   * empty choice. Example: rate 2.5, scale 100 and invoice 1000 give 2.5 / 100 × 1000 = 25, shown
   * as 25.00 when the default currency scale is 2.
   */
  @Override
public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception
  {
    JSONDefinition def = new JSONDefinition();

    Form form = (Form)ctx.getSessionObject("_form");
    form.update(param);

    Instance ware = form.getInstance();
    Instance wareConsignment = (Instance)Util.get(ware, "wareConsignment");
    Instance dec = (Instance)Util.get(wareConsignment, "declaration");

    Date date = (Date)Util.get(dec, "declarationDate");
    String code = (String)Util.get(ware, "currencyCode.code");
    Instance ex = CurrencyExchange.find(ctx, code, date);

    if (ex != null) {
      Double invoice = (Double)Util.get(ware, "invoiceCost");
      if ((invoice != null) && (invoice.doubleValue() != 0.0D))
      {
        Integer ratio = (Integer)Util.get(wareConsignment, "currencyRatio");
        if ((ratio != null) && (ratio.intValue() != 0))
        {
          Double rate = (Double)Util.get(ex, "currency");
          if ((rate == null) || (rate.doubleValue() == 0.0D)) {
            return def;
          }
          Integer scale = (Integer)Util.get(ex, "scale");
          // A missing or zero scale counts as 1, so the division below never divides by zero.
          if ((scale == null) || (scale.intValue() == 0)) {
            scale = Integer.valueOf(1);
          }

          // Building from the Double's string form keeps the digits as printed. For example, 0.1
          // stays exactly 0.1 instead of its binary expansion.
          BigDecimal res = new BigDecimal(new StringBuilder().append(rate).toString());
          res = MathUtil.divideAsIs(res, new BigDecimal(new StringBuilder().append(scale).toString()));
          res = res.multiply(new BigDecimal(new StringBuilder().append(invoice).toString()));

          // 4 = ROUND_HALF_UP
          res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), 4);

          Choice list = new Choice();
          def.addChoice(list);

          list.add("customCost", "", res, 0);
          // The new cost is set on the ware before the USD check, so on the early return below it
          // is changed in memory but not stored.
          Util.set(ware, new Double(res.doubleValue()), "customCost");

          Double curUSD = (Double)Util.get(dec, "currencyExchangeUSD.currency");
          if ((curUSD == null) || (curUSD.doubleValue() == 0.0D)) {
            return def;
          }

          ware.store();

          return def;
        }
        return def;
      }
      return def;
    }
    // With no exchange record, customCost is stored as null and the client gets an empty value for
    // the field.
    Util.set(ware, null, "customCost");
    ware.store();
    Choice list = new Choice();
    list.add("customCost", "", "", 0);

    def.addChoice(list);

    // The message is added only for three-character codes, so a null or empty code clears the
    // field silently.
    if ((code != null) && (code.length() == 3)) {
      def.addMessage("Не указан курс для выбранной валюты. \"Cтоимость (BYN)\" не может быть рассчитана.");
    }

    return def;
  }

  /**
   * Puts the Context into the ThreadLocal so that the call below looks up the exchange record and
   * divides by its scale.
   */
  public static JSONDefinition compute(Context ctx, Session session, Form form)
  {
    TSCompute45EPIControl.ctx.set(ctx);
    return compute(session, form);
  }

  /**
   * The consignment's alpha-3 currency decides whether the default currency applies. In that case
   * both ratio and rate become 1; otherwise a missing or zero ratio or rate ends the method with
   * an empty definition. Here the ratio only acts as a gate and is not part of the arithmetic.
   */
  public static JSONDefinition compute(Session session, Form form)
  {
    JSONDefinition def = new JSONDefinition();

    Instance ware = form.getInstance();
    Instance wareConsignment = (Instance)Util.get(ware, "wareConsignment");
    Instance dec = (Instance)Util.get(wareConsignment, "declaration");

    Date date = (Date)Util.get(dec, "declarationDate");
    String code = (String)Util.get(ware, "currencyCode.code");
    Double invoice = (Double)Util.get(ware, "invoiceCost");
    if ((invoice == null) || (invoice.doubleValue() == 0.0D)) {
      return def;
    }
    String currencyCode = (String)Util.get(wareConsignment, "currency.alpha3");
    if ((currencyCode == null) || (currencyCode.length() == 0)) {
      return def;
    }
    // Falls back to the declaration's currency code when the ware has none; this code is used only
    // for the exchange lookup and the scale fallback.
    if (code == null) {
      code = (String)Util.get(dec, "currency.code");
    }

    Integer ratio = (Integer)Util.get(wareConsignment, "currencyRatio");

    if (CurrencyUtil.isDefaultCurrency(currencyCode))
      ratio = Integer.valueOf(1);
    else if ((ratio == null) || (ratio.intValue() == 0)) {
      return def;
    }

    Double rate = (Double)Util.get(wareConsignment, "currencyExchange.currency");

    if (CurrencyUtil.isDefaultCurrency(currencyCode))
      rate = new Double(1.0D);
    else if ((rate == null) || (rate.doubleValue() == 0.0D)) {
      return def;
    }

    BigDecimal res = new BigDecimal(new StringBuilder().append(rate).toString());
    // Without a Context the result is just rate × invoice, with no division by scale.
    if (ctx.get() != null)
    {
      Instance ex = CurrencyExchange.find(ctx.get(), code, date);
      if (ex == null) {
        Util.set(ware, null, "customCost");
        ware.store();
        Choice list = new Choice();
        list.add("customCost", "", "", 0);

        def.addChoice(list);

        if ((code != null) && (code.length() == 3)) {
          def.addMessage("Не указан курс для выбранной валюты. \"Cтоимость(BYN)\" не может быть рассчитана.");
        }

        return def;
      }
      Integer scale = (Integer)Util.get(ex, "scale");

      if ((scale == null) || (scale.intValue() == 0)) {
        // When the record has no usable scale, the quantity comes from the currency's digit code
        // and the declaration date.
        scale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(code, date);
      }

      res = MathUtil.divideAsIs(res, new BigDecimal(new StringBuilder().append(scale).toString()));
    }

    res = res.multiply(new BigDecimal(new StringBuilder().append(invoice).toString()));
    res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), 4);

    Choice list = new Choice();
    def.addChoice(list);

    // Whether the cost is written or cleared depends on this check. When it fails, customCost
    // becomes null and the choice list stays empty.
    boolean needG45 = CheckSpecificPayments.check(session, ware);

    if (needG45)
    {
      list.add("customCost", "", res, 0);
      Util.set(ware, new Double(res.doubleValue()), "customCost");
    }
    else
    {
      Util.set(ware, null, "customCost");
    }

    Double curUSD = (Double)Util.get(dec, "currencyExchangeUSD.currency");
    if ((curUSD == null) || (curUSD.doubleValue() == 0.0D)) {
      return def;
    }
    // Copies the consignment's alpha-3 code onto the ware's currency before storing; both happen
    // only when the declaration has a non-zero USD rate.
    Util.set(ware, currencyCode, "currencyCode.alpha3");
    ware.store();

    return def;
  }

  /**
   * Uses the ware's own currency code both for the default-currency test and for the exchange
   * lookup, so wares in one consignment can carry different currencies. For the default currency,
   * ratio and rate are forced to 1 and only the scale division still applies.
   */
  public static JSONDefinition computeDifferentWaresCurrencies(Session session, Context ctx, Form form)
  {
    JSONDefinition def = new JSONDefinition();

    Instance ware = form.getInstance();
    Instance wareConsignment = (Instance)Util.get(ware, "wareConsignment");
    Instance dec = (Instance)Util.get(wareConsignment, "declaration");
    String currencyCode = (String)Util.get(ware, "currencyCode.code");
    if ((currencyCode == null) || (currencyCode.length() == 0)) {
      return def;
    }
    Double invoice = (Double)Util.get(ware, "invoiceCost");
    if ((invoice == null) || (invoice.doubleValue() == 0.0D)) {
      return def;
    }
    Integer ratio = (Integer)Util.get(wareConsignment, "currencyRatio");
    // A missing or zero ratio stops the method before any lookup, unless the currency is the
    // default one.
    if (CurrencyUtil.isDefaultCurrency(currencyCode)) {
      ratio = Integer.valueOf(1);
    }
    if ((ratio == null) || (ratio.intValue() == 0)) {
      return def;
    }
    Instance currencyEx = CurrencyExchange.find(ctx, currencyCode, (Date)Util.get(dec, "declarationDate"));

    Double rate = (Double)Util.get(currencyEx, "currency");

    if (CurrencyUtil.isDefaultCurrency(currencyCode)) {
      rate = new Double(1.0D);
    }
    if ((rate == null) || (rate.doubleValue() == 0.0D)) {
      return def;
    }
    Integer scale = (Integer)Util.get(currencyEx, "scale");
    if ((scale == null) || (scale.intValue() == 0)) {
      // Same fallback as in compute: the quantity is looked up by the ware's code and the
      // declaration date.
      scale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(currencyCode, (Date)Util.get(dec, "declarationDate"));
    }

    BigDecimal res = new BigDecimal(new StringBuilder().append(rate).toString());
    res = MathUtil.divideAsIs(res, new BigDecimal(new StringBuilder().append(scale).toString()));
    res = res.multiply(new BigDecimal(new StringBuilder().append(invoice).toString()));
    res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), 4);

    Choice list = new Choice();
    def.addChoice(list);
    boolean needG45 = CheckSpecificPayments.check(session, ware);

    if (needG45)
    {
      list.add("customCost", "", res, 0);
      Util.set(ware, new Double(res.doubleValue()), "customCost");
    }
    else
    {
      Util.set(ware, null, "customCost");
    }

    Double curUSD = (Double)Util.get(dec, "currencyExchangeUSD.currency");
    // The ware is persisted only when the declaration's USD rate is present and non-zero.
    // Otherwise the set or cleared customCost stays in memory only.
    if ((curUSD != null) && (curUSD.doubleValue() != 0.0D))
    {
      ware.store();
    }

    return def;
  }
}
