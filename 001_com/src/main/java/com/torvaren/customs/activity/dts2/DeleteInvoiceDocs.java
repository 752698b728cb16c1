/*
 * Deletes rows by id from a table named in the request, then removes the same ids from the current
 * form. The request supplies three things: the name of the parameter that carries the ids
 * (deleteSetIdName), the table, and a label (typeChild) used in the log line and the error text.
 * The delete runs as a single SQL statement over the Hibernate session's JDBC connection, followed
 * by one Delete.removeFromTypeChild call per id.
 */
package com.torvaren.customs.activity.dts2;

import com.torvaren.customs.activity.Delete;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DeleteInvoiceDocs implements Activity {
  
	private Logger log = Logger.getLogger(getClass());
	
	
	public void process(final Context ctx, final ActionMapping mapping,
			final HttpServletRequest request, final HttpServletResponse response, 
			final Parameters param) throws Exception {

	Session session = (Session) request.getSession().getAttribute("hibernate_session");
	Form form = (Form) ctx.getSessionObject("_form");
	
	String deleteSetIdName = param.getParameterValue("deleteSetIdName");
	String tableName = param.getParameterValue("tableName");
	String setName = param.getParameterValue("typeChild");

	// the table name is put into the SQL text, so only plain identifiers are accepted
	if (tableName == null || !tableName.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
		throw new IllegalArgumentException("Invalid table name: " + tableName);
	}
	
	String iid[] = param.getParameterValues(deleteSetIdName);  
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < iid.length; i++) {
		if (i != 0) {
			sb.append(", ");
		}
		// Each id is parsed as a long before it enters the SQL text, so a non-numeric id throws
		// NumberFormatException before anything is deleted. For example, ids 5 and 12 give "delete
		// from T where id in (5, 12)".
		sb.append(Long.parseLong(iid[i]));
	}

	String query = new StringBuilder("delete from ").append(tableName)
			.append(" where id in (").append(sb.toString()).append(")")
			.toString();

	Statement st = null;
	try {
		log.info(new StringBuilder("[Delete ").append(setName).append("] ").append(query).toString());
		
		st = session.connection().createStatement();
		st.execute(query);
		
	      	// The form is changed only after the statement succeeds; an SQLException skips this
	      	// loop and is rethrown with the label.
	      	for (int i = 0; i < iid.length; i++) {
	    		Delete.removeFromTypeChild(param, form, new Long(iid[i]));
	      	}
      }
      catch (SQLException e) {
	  	log.error(e.getMessage(), e);
	  	throw new UJSException(new StringBuilder("Невозможно удалить информацию о ").append(setName).toString(), e);
      }
      finally {
	        // A failure while closing the statement is only logged, so it does not replace the
	        // outcome of the delete.
	        try {
	            if (st != null)
	                st.close();
	            
	        }
	        catch (Exception se) {
	            log.error(se.getMessage(), se);
	        }
	      }
	}
}
