/*
 * Deletes every Instance row whose class is not 0 and whose updated value is earlier than the
 * cut-off date from the "dateDel" request parameter. The delete runs as a prepared statement on
 * the Hibernate session's connection.
 */
package com.torvaren.customs.activity;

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

public class DeleteOldDeclarations implements Activity {
	private static Logger log = Logger.getLogger(DeleteOldDeclarations.class);

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		String date = (String) param.get("dateDel");
		Date delDate = (Date)Format.b(Date.class, date);
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		log.info("[Delete] delete from Instance where class!=0 and updated < ?");
		// The statement is prepared before the try, so an SQLException from prepareStatement
		// propagates as it is instead of being wrapped in UJSException.
		PreparedStatement p = session.connection().prepareStatement("delete from Instance where class!=0 and updated < ?");
		try {
			// The cut-off is bound as a java.sql.Date built from the parsed value's milliseconds.
			// The comparison is strict, so rows updated exactly at the cut-off are kept.
			p.setDate(1, new java.sql.Date(delDate.getTime()));
			p.execute();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new UJSException("Невозможно удалить декларации", e);
		} finally {
			// A failure while closing is only logged, so an exception from execute is the one that
			// reaches the caller.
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
