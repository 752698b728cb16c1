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
 * Активити для установки данных по пользователю (авторизованному в системе) в декларации
 *
 */
public class SetUserID implements Activity {

  /**
   * Присвоение полю пользователя на основании пользователя, установившего сессию, логин-псевдоним(nickname)
   * текущего пользователя
   *
   * @param ctx - контекст вызова activity
   * @param request - request of servlet
   * @param param - параметры activity
   */
  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,HttpServletResponse response, Parameters param) throws Exception {
    Form user = (Form) request.getSession().getAttribute("_user");
    Form declForm = (Form) ctx.getSessionObject("_form");
    Instance dec = declForm.getInstance();
    Instance ui = user.getInstance();
 
    set(dec, ui);
    // set does not store, so this call is what persists the nick. Other callers of set must store
    // the declaration themselves.
    declForm.getInstance().store();
  }

  /**
   * Присвоение полю nick декларации логина-псевдонима пользователя, установившего сеанс работы с системой.
   * 
   * @param dec - инстанс декларации
   * @param user - пользователь, установивший сеанс.
   */
  public static void set(Instance dec, Instance user) { 
	  // Copies the session user's nick as it is.
	  Util.set(dec,Util.get(user,"nick"),"nick");
      }
}
