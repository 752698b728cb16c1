/*
 * Looks up the single CurrencyExchangeClassifier record for a code valid on a date, using the
 * "Current" filter with the date as both onDate and offDate.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;

import java.util.Collection;
import java.util.Date;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class CurrencyExchange {
  public static Instance find(Context ctx, String code, Date date) {
    Type curr = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
    return getCurrencyExchange(code, date, curr);
  }

  /**
   * Accepts any type, which must be a PredictableType for the cast to succeed; zero or several
   * matches give null.
   */
  public static Instance getCurrencyExchange(String code, Date date, Type curr) {
    Instance ins = curr.newInstance();
    Util.set(ins, code, "code");
    Util.set(ins, date, "onDate");
    Util.set(ins, date, "offDate");
    Collection<Instance> col = ((PredictableType) curr).filterByExample("Current", ins).getInstances();
    if (col.size() == 1) {
      return col.iterator().next();
    } else {
      return null;
    }
  }
}
