/*
 * Static lookups in the CurrencyClassifier type. Each one builds an example instance holding a
 * code and the same date for both onDate and offDate, then runs it through the "OnOff" filter. The
 * record is returned only when exactly one matches.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;

import java.util.Collection;
import java.util.Date;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class Currency {

  /**
   * Находит валюту по коду, действительную на заданную дату.
   */
  public static Instance find(Context ctx, String code, Date date) throws Exception {
    Type curr = ctx.getTypeFactory().getType("CurrencyClassifier");
    Instance ins = curr.newInstance();
    Util.set(ins, code, "code");
    Util.set(ins, date, "onDate");
    Util.set(ins, date, "offDate");
    Collection<Instance> col = ((PredictableType)curr).filterByExample("OnOff", ins).getInstances();
    // A null result means that either no record or more than one record is valid on the date.
    if (col.size()==1) return col.iterator().next();
    else return null;
  }
  
  /**
   * Находит валюту по буквенному коду, действительную на заданную дату.
   */
  public static Instance findExt(Context ctx, String alpha3, Date date) throws Exception {
    Type curr = ctx.getTypeFactory().getType("CurrencyClassifier");
    Instance ins = curr.newInstance();
    Util.set(ins, alpha3, "alpha3");
    Util.set(ins, date, "onDate");
    Util.set(ins, date, "offDate");
    Collection<Instance> col = ((PredictableType)curr).filterByExample("OnOff", ins).getInstances();
    if (col.size()==1) return col.iterator().next();
    else return null;
  }
}
