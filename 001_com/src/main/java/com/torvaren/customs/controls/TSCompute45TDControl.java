/*
 * Computes a ware's customs cost from its invoice cost and the exchange rate for its currency on
 * the declaration date, then its statistic cost by dividing that by the declaration's USD rate.
 * Both values are set on the ware and returned as form choices, and store() runs only when both
 * were computed. When no rate is found the customs cost is cleared, stored and blanked on the
 * form, with a warning for a three-character currency code.
 */
package com.torvaren.customs.controls;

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

public class TSCompute45TDControl
  implements Control
{
  /**
   * Applies the request parameters to the session form, then reads the declaration directly from
   * the ware; each missing or zero input returns an empty definition with the ware unchanged.
   */
  @Override
public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception
  {
    JSONDefinition definition = new JSONDefinition();

    Form form = (Form)ctx.getSessionObject("_form");
    form.update(param);

    Instance ware = form.getInstance();
    Instance dec = (Instance)Util.get(ware, "declaration");

    Date date = (Date)Util.get(dec, "declarationDate");
    String code = (String)Util.get(ware, "currencyCode.code");
    Instance ex = CurrencyExchange.find(ctx, code, date);
    if (ex != null) {
    Double invoice = (Double)Util.get(ware, "invoiceCost");
    if ((invoice != null) && (invoice.doubleValue() != 0.0D))
    {
      Integer ratio = (Integer)Util.get(dec, "currencyRatio");
      if ((ratio != null) && (ratio.intValue() != 0))
      {
        Double rate = (Double)Util.get(ex, "currency");
        if ((rate == null) || (rate.doubleValue() == 0.0D)) {
          return definition;
        }
        // A missing or zero scale falls back to 1 to keep the division defined.
        Integer scale = (Integer)Util.get(ex, "scale");
        if ((scale == null) || (scale.intValue() == 0)) {
          scale = Integer.valueOf(1);
        }

        BigDecimal res = new BigDecimal(new StringBuilder().append(rate).toString());
        res = MathUtil.divideAsIs(res, new BigDecimal(new StringBuilder().append(scale).toString()));
        res = res.multiply(new BigDecimal(new StringBuilder().append(invoice).toString()));

        // 4 = ROUND_HALF_UP
        res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), 4);

        Choice list = new Choice();
        definition.addChoice(list);

        list.add("customCost", "", res, 0);
        Util.set(ware, new Double(res.doubleValue()), "customCost");

        Double curUSD = (Double)Util.get(dec, "currencyExchangeUSD.currency");
        if ((curUSD == null) || (curUSD.doubleValue() == 0.0D)) {
          return definition;
        }

        // The statistic cost is the customs cost divided by the USD rate, with 2 passed to
        // MathUtil.divide; e.g. customs cost 650 and USD rate 3.25 give 200.
        res = MathUtil.divide(res, new BigDecimal(new StringBuilder().append(curUSD).toString()), 2);

        list.add("statisticCost", "", res, 0);
        Util.set(ware, new Double(res.doubleValue()), "statisticCost");
        ware.store();

        return definition;
      }
      return definition;
    }
    return definition;
  }
    else {
        // No rate for the code: the cost is cleared and stored, and an empty-string choice blanks
        // the form field.
        Util.set(ware, null, "customCost");
        ware.store();
        Choice list = new Choice();
        list.add("customCost", "", "", 0);

        definition.addChoice(list);

        if ((code != null) && (code.length() == 3)) {
          definition.addMessage("Не указан курс для выбранной валюты. Таможенная стоимость не может быть рассчитана.");
        }

        return definition;
     }
  }
  }
