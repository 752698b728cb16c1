package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.UUIDKey;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Активити для установки уникального ключа в декларации
 *
 */
public class SetUniqueKey implements Activity {

  /**
   * Установка уникального ключа декларации
   *
   * @param ctx - контекст вызова activity
   * @param request - request of servlet
   * @param param - параметры activity
   */
  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,HttpServletResponse response, Parameters param) throws Exception {
    Form form = (Form) ctx.getSessionObject("_form");
    Instance dec = form.getInstance();

    set(dec);
  }

  /**
   * Присвоение уникального ключа декларации.
   *
   * @param dec - инстанс декларации
   *
   * @throws Exception
   */
  public static void set(Instance dec) throws Exception {
    //Генерация UUID
    UUIDKey uuid = new UUIDKey();
    // A new key is generated on every call, so running this again replaces the declaration's
    // existing uniqueKey.
    Object uuidKey = uuid.generateKey();
    Util.set(dec,uuidKey,"uniqueKey");
    
    // Stored at once so that the key persists. SetVDTOutNumber derives outNumber from this field.
    dec.store();
  }

}
