/*
 * Empties the whole RefinancingRate table with one SQL delete on the request's Hibernate session
 * connection. No request parameters are used.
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

public class DeleteRefinancingRate implements Activity {
	private static Logger log = Logger.getLogger(DeleteRefinancingRate.class);

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		delete(session.connection(), "delete from RefinancingRate");
	}

	/**
	 * Logs the query and runs it once. An SQLException becomes a UJSException with a fixed
	 * message, and the statement is always closed, with a failed close only logged.
	 */
	private void delete(Connection con, String query) throws UJSException {
		Statement st = null;
		try {
			log.info("[Delete] " + query);
			st = con.createStatement();
			st.execute(query);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new UJSException("Невозможно удалить ставки рефинансирования", e);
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
