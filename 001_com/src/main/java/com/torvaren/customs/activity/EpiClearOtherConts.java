/*
 * Uses the same batched deletion as the clearing of following wares, but covers every ware in the
 * consignment except the one whose id equals the form instance's id. Containers leave each ware's
 * in-memory collection through its iterator. Their ids are deleted from the Instance table by
 * plain SQL on the Hibernate session's connection, 1000 ids per statement.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

//очистка контейнеров всех товаров, исключая текущий
public class EpiClearOtherConts implements Activity{
  private static Logger log = Logger.getLogger(DeleteDirectly.class);
  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
    Session session = (Session) request.getSession().getAttribute("hibernate_session"); // NOTRANS NOI18N
    Form form = (Form) ctx.getSessionObject("_form");
    Instance wareConsignment = (Instance) Util.get(form.getInstance(), "wareConsignment");
    StringBuffer sb = new StringBuffer(1024);
    boolean isFirst = true;
    int count = 0;
    Collection<Instance> wares = (Collection<Instance>) Util.get(wareConsignment, "wares");
    for (Instance ware : wares) {
      // The id match identifies the ware being edited, so its containers are kept.
      if(form.getInstance().id().equals(ware.id())){
        continue;
      }
      Collection<Instance> conts = (Collection<Instance>) Util.get(ware, "containers");
      for(Iterator<Instance> it = conts.iterator(); it.hasNext();) {
        Instance container = it.next();
        it.remove();
        if(isFirst){
          isFirst = false;
        } else {
          sb.append(",");
        }
        sb.append(container.id());
        count ++;
        // After each thousandth id the batch runs and the buffer and comma flag are reset: 1200
        // containers give one statement with 1000 ids here and one with 200 ids after the loop.
        if(count % 1000 == 0){
          delete(session.connection(), "delete from Instance" + " where id in (" + sb.toString() + ")");
          sb.setLength(0);
          isFirst = true;
        }
      }
    }
    if(sb.length() != 0){
      delete(session.connection(), "delete from Instance" + " where id in (" + sb.toString() + ")");
    }
  }
 
  /**
   * Runs one DELETE through a new Statement and wraps an SQLException in a UJSException; the
   * statement is closed in finally, and a failure to close is only logged.
   */
  private void delete(Connection con, String query) throws UJSException {
    Statement st = null;
    try{
      log.info("[Delete containers] " + query);
      st = con.createStatement();
      st.execute(query);
    } catch(SQLException e){
      log.error(e.getMessage(), e);
      throw new UJSException("Невозможно удалить контейнеры", e); // NOTRANS NOI18N
    } finally {
      try{ if(st != null) st.close(); } catch(Exception e){ log.error(e.getMessage(), e); }
    }
  }
}
