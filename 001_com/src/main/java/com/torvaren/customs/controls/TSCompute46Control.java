/*
 * Computes a ware's statistic cost as its customs cost divided by the declaration's USD rate. The
 * result is set on the ware and returned as a form choice. control() applies the request
 * parameters to the session form and delegates to the static compute, which takes the form
 * directly. Nothing is stored here.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class TSCompute46Control
  implements Control
{
  @Override
public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception
  {
    Form form = (Form)ctx.getSessionObject("_form");
    form.update(param);
    return compute(form);
  }

  public static JSONDefinition compute(Form form)
  {
    JSONDefinition definition = new JSONDefinition();

    Instance ware = form.getInstance();
    Instance dec = (Instance)Util.get(ware, "declaration");
    Double curUSD = (Double)Util.get(dec, "currencyExchangeUSD.currency");
    // Without a nonzero USD rate nothing is computed and the ware is unchanged.
    if ((curUSD == null) || (curUSD.doubleValue() == 0.0D)) {
      return definition;
    }

    // A nonzero stored customs cost is used after rounding half-up to the declaration's currency
    // scale; otherwise the cost is rebuilt from the invoice.
    Double customCost = (Double)Util.get(ware, "customCost");

    BigDecimal res = BigDecimal.ZERO;

    if ((customCost != null) && (customCost.doubleValue()!=0)) {
      // new BigDecimal(double) keeps the exact binary value, so the half-up rounding to the
      // currency scale is what trims it to a currency amount.
      res = res.add(new BigDecimal(customCost.doubleValue())
        .setScale(CurrencyUtil.getDefaultCurrencyScale(dec), 4));
    }
    else {
      // No customs cost yet: derive it from the invoice cost and the declaration's exchange rate
      Double invoice = (Double)Util.get(ware, "invoiceCost");
      if ((invoice == null) || (invoice.doubleValue() == 0.0D)) {
        return definition;
      }

      Integer ratio = (Integer)Util.get(dec, "currencyRatio");
      if ((ratio == null) || (ratio.intValue() == 0)) {
        return definition;
      }

      Double val = (Double)Util.get(dec, "currencyExchange.currency");
      if ((val == null) || (val.doubleValue() == 0.0D)) {
        return definition;
      }
      // Rebuilt as rate / ratio × invoice: the invoice is first rounded half-up to 2 places, then
      // the product to the currency scale. Example: rate 3.25, ratio 100 and invoice 200.004 give
      // 0.0325 × 200.00 = 6.5.
      res = res.add(new BigDecimal(val.doubleValue()))
        .divide(new BigDecimal(ratio.intValue()), MathUtil.MATH_CONTEXT)
        .multiply(new BigDecimal(invoice.doubleValue())
        .setScale(2, 4))
        .setScale(CurrencyUtil.getDefaultCurrencyScale(dec), 4);
    }

    // The final statistic cost is divided with 2 as MathUtil.divide's third argument.
    res = MathUtil.divide(res, new BigDecimal(curUSD.doubleValue()), 2);

    Util.set(ware, new Double(res.doubleValue()), "statisticCost");

    Choice list = new Choice();
    list.add("statisticCost", "", res, 0);

    definition.addChoice(list);

    return definition;
  }
}
