/*
 * Purges work journal rows older than a cutoff date taken from the dateLogDel parameter. It runs a
 * plain JDBC delete on the connection of the Hibernate session stored in the HTTP session.
 */
package com.torvaren.customs.user.log;

import com.torvaren.customs.activity.DeleteOldDeclarations;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Format;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Удаление записей журнала учета работ.
 */
public class DeleteUserLog implements Activity {

    private static Logger log = Logger.getLogger(DeleteOldDeclarations.class);

    public void process (Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
    	String date = (String)param.get("dateLogDel");
    	Date delDate = (Date)Format.b(Date.class, date);
    	
        Session session = (Session) request.getSession().getAttribute("hibernate_session");
    	log.info("[Delete] delete from UserLog where eventdate < ?");
        // The comparison is strict, so rows dated exactly at the cutoff are kept.
        PreparedStatement p = session.connection().prepareStatement("delete from UserLog where eventdate < ?");
        try {
            p.setDate(1, new java.sql.Date (delDate.getTime()));
            p.execute();
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            // SQL failures are logged and rethrown as a UJSException with a user-facing message.
            // No commit is issued here.
            throw new UJSException ("Невозможно удалить записи журнала учета работ", e);
        } finally {
            // Close errors are only logged, so they do not replace the outcome of the delete.
            try {
                if (p != null) {
                    p.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }
}
