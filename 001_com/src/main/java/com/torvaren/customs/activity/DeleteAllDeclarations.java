/*
 * Deletes, in one SQL statement, every row of the Instance table whose class column is not 0. It
 * uses the JDBC connection of the Hibernate session stored in the HTTP session.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DeleteAllDeclarations implements Activity {
    private static Logger log = Logger.getLogger(DeleteAllDeclarations.class);

    public void process(
            Context ctx,
            ActionMapping mapping,
            HttpServletRequest request,
            HttpServletResponse response,
            Parameters param) throws Exception {
        Session hs = (Session) request.getSession().getAttribute("hibernate_session");
        // The statement is fixed and takes no request parameters.
        delete(hs.connection(), "delete from Instance where class!=0");
    }

    /**
     * Logs the SQL and then runs it. An SQLException is logged and wrapped in a UJSException; an
     * error on closing the statement is only logged.
     */
    private void delete(Connection con, String sql) throws UJSException {
        Statement st = null;
        try {
            log.info("[Delete] " + sql);
            st = con.createStatement();
            st.execute(sql);
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw new UJSException("Невозможно удалить декларации", e);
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


    private boolean isExists(String[] iid, Long id) {
        for (int j = 0; iid != null && j < iid.length; j++) {
            if (id.equals(new Long(iid[j]))) {
                return true;
            }
        }
        return false;
    }
}
