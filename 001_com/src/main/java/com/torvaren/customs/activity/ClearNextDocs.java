/*
 * Removes documents from every ware of the same declaration that comes after the ware in the
 * session form. Each document is unlinked from its ware's collection in memory. Its row is deleted
 * from the Instance table by plain SQL over the Hibernate session's JDBC connection, in batches of
 * up to 1000 ids per statement.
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

public class ClearNextDocs implements Activity {

    private static Logger log = Logger.getLogger(DeleteDirectly.class);

    @Override
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        // The Hibernate session is read from the HTTP session, and its connection() carries the
        // delete statements.
        Session session = ((Session) request.getSession().getAttribute("hibernate_session"));

        Form ware = (Form) ctx.getSessionObject("_form");

        Instance dec = (Instance) Util.get(ware.getInstance(), "declaration");

        StringBuffer sb = new StringBuffer(1024);

        boolean isFirst = true;
        int count = 0;

        Instance instance = ware.getInstance();
        Short ind = (Short) Util.get(instance, "wareIndex");

        Collection<Instance> wares = (Collection<Instance>) Util.get(dec, "wares");

        for (Instance w : wares) {
            // Wares at or before the current index, including the current ware itself, keep their
            // documents. A null wareIndex throws NullPointerException when unboxed.
            if (((Short) Util.get(w, "wareIndex")).shortValue() <= ind.shortValue()) {
                continue;
            }
            Collection<Instance> docs = (Collection<Instance>) Util.get(w, "documents");
            Iterator<Instance> it = docs.iterator();
            while (it.hasNext()) {
                Instance d = (Instance) it.next();
                // Documents are unlinked here and deleted only by id in SQL, not through
                // Instance.delete.
                it.remove();
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append(",");
                }
                sb.append(d.id());
                // Example: 2500 documents give statements of 1000 and 1000 inside the loop, then
                // 500 after it.
                if (++count == 1000) {
                    delete(session.connection(), new StringBuilder("delete from Instance where id in (").append(sb.toString()).append(")").toString());
                    sb.setLength(0);
                    isFirst = true;
                    count = 0;
                }
            }
        }
        // Sends the last partial batch; no statement runs when no documents were found.
        if (sb.length() != 0) {
            delete(session.connection(), new StringBuilder("delete from Instance where id in (").append(sb.toString()).append(")").toString());
        }
    }

    /**
     * Logs and runs one statement. An SQLException becomes a UJSException, and a failure to close
     * the statement is only logged.
     */
    private void delete(Connection con, String query) throws UJSException {
        Statement st = null;

        try {
            log.info(new StringBuilder("[Delete documents] ").append(query).toString());

            st = con.createStatement();
            st.execute(query);
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw new UJSException("Невозможно удалить документы", e);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }
}
