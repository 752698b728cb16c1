/*
 * Releases a LockManager lock whose id comes from the "unlockid" request parameter; the static
 * unlock can also be called directly with an id.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.LockManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class Unlock implements Activity{

  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
    String id = param.getParameterValue("unlockid");
    // Long.parseLong throws NumberFormatException when the parameter is absent or not a number, so
    // nothing is unlocked then.
    unlock(Long.parseLong(id));
  }

  public static void unlock(Long id) {
    // Holding the LockManager class monitor makes unlock calls through this method run one at a
    // time.
    synchronized(LockManager.class){
      LockManager.unlock(id);
    }
  }
}
