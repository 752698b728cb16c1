package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Активити установки данных из шапки декларации в условие перевозки
 *
 */
public class TDAddTransportCondition implements Activity {

  /**
   * Процессинг активити
   *
   * @param ctx - контекст вызова Activity
   * @param request -  HttpServletRequest
   * @param param - параметры Activity
   */
  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,HttpServletResponse response, Parameters param) throws Exception {
    Form form = (Form) ctx.getSessionObject("_form");
    Instance tc = form.getInstance();

    // The transport condition must be linked to its declaration. Only code and alpha2 of
    // DATransportNationality are copied, into differently named fields, and nothing is stored
    // here.
    Instance dec = (Instance) Util.get(tc, "declaration");

    Util.set(tc, Util.get(dec, "DATransportNationality.code"), "transportMeansNationality.code");
    Util.set(tc, Util.get(dec, "DATransportNationality.alpha2"), "transportMeansNationality.alpha2");
  }

}
