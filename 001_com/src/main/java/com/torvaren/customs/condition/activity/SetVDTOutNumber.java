/*
 * Sets the instance's outNumber from its uniqueKey, using StringUtil.substringRight with length
 * 12.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Активити для присвоения номера декларации
 *
 */
public class SetVDTOutNumber implements Activity {
  /**
   * Процессинг активити
   *
   * @param ctx - контекст вызова Activity
   * @param request -  HttpServletRequest
   * @param param - параметры Activity
   */
  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,HttpServletResponse response, Parameters param) throws Exception {
    // Works on the instance of the form held in the call context's session.
    Form form = (Form) ctx.getSessionObject("_form");
    Instance instance = form.getInstance();

    set(instance);
  }

  /**
   * Reads uniqueKey from the instance, so the key has to be set first, for example by
   * SetUniqueKey.set. Nothing is stored here, so saving is left to the caller.
   */
  public static void set(Instance instance) {
    String uniqueKey = (String) Util.get(instance, "uniqueKey");
    Util.set(instance, StringUtil.substringRight(uniqueKey,  12), "outNumber");
  }

}
