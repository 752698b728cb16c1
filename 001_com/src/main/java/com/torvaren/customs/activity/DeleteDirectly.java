/*
 * Removes the selected instances from a collection form in one of two ways. With "toTrash" set, it
 * marks them isTrash and drops them from the form. Otherwise it drops them from the form and
 * deletes their Instance rows with one SQL statement built from their ids. If "toLog" is present,
 * a commission log for the raw ids is written first.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.PaymentComissionLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Filter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

public class DeleteDirectly implements Activity {
	private static Logger log = Logger.getLogger(DeleteDirectly.class);

	/**
	 * Session key under which the CollectionForm is looked up; it is protected so a subclass can
	 * point the activity at another form.
	 */
	protected String getParameterKey(){
		return "_form";
	}
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
        CollectionForm form = (CollectionForm)ctx.getSessionObject(getParameterKey());
        String[] iid = param.getParameterValues("iid");
        // init resets the form's cursor before either walk starts.
        form.init();
        boolean trash = param.getParameterValue("toTrash")!=null;
        boolean toLog = param.getParameterValue("toLog")!=null;
		StringBuffer sb = new StringBuffer(2048);
		sb.append("delete from Instance where id in (");
		// Logging happens before any removal and whichever mode follows, using the ids exactly as
		// sent.
		if(toLog) {
            new PaymentComissionLogger().saveLogOnDelete(request,iid);	
		}
        if(trash){
        	toTrash(form, iid);
        } else {
        	// start marks the buffer length before any id is added, so a longer buffer means at
        	// least one match; with no match, no SQL runs. Example: ids 7 and 9 give "...in
        	// (7,9,", and dropping the last comma and closing gives "delete from Instance where id
        	// in (7,9)".
        	int start = sb.length();
        	remove(sb, form, iid);
        	if (sb.length() > start) {
        		sb.deleteCharAt(sb.length() - 1);
        		sb.append(")");
        		delete(session.connection(), sb.toString());
        	}
        }
	}
	
	private void remove(StringBuffer sb, CollectionForm form, String[] iid) {
		// A Filter is walked page by page, so only rows on its current page are checked. Any other
		// form is walked over all its elements with hasNext and next.
		if(form instanceof Filter) {
			while(((Filter)form).hasNextOnPage()){
	        	((Filter)form).nextOnPage();
				Instance in = form.getInstance();
				if (isExists(iid, in.id())) {
					sb.append(in.id());
					sb.append(",");
					form.remove();
				}
			}
		} else {
			while(form.hasNext()) {
				form.next();
				Instance in = form.getInstance();
				if (isExists(iid, in.id())) {
					sb.append(in.id());
					sb.append(",");
					form.remove();
				}
			}
		}
	}


	//Перемещение и удаление из формы
	private void toTrash(CollectionForm form, String[] iid) {
		// Uses the same two walks as remove, but sets isTrash to true instead of collecting ids,
		// so the rows stay in the database.
		if(form instanceof Filter) {
			while(((Filter)form).hasNextOnPage()){
	        	((Filter)form).nextOnPage();
				Instance in = form.getInstance();
				if (isExists(iid, in.id())) {
					Util.set(in, true, "isTrash");
					form.remove();
				}
			}
		} else {
			while(form.hasNext()) {
				form.next();
				Instance in = form.getInstance();
				if (isExists(iid, in.id())) {
					Util.set(in, true, "isTrash");
					form.remove();
				}
			}
		}
	}

	/**
	 * Logs and runs the single built statement. An SQLException is wrapped in UJSException, and
	 * the statement is closed in finally, where a failed close is only logged.
	 */
	private void delete(Connection con, String query) throws UJSException {
		Statement st = null;
		try {
			log.info("[Delete] " + query);
			st = con.createStatement();
			st.execute(query);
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

	/**
	 * True when any iid entry parses to id; a null iid gives false.
	 */
	private boolean isExists(String[] iid, Long id) {
		for (int i = 0; iid != null && i < iid.length; i++) {
			if (id.equals(new Long(iid[i]))) {
				return true;
			}
		}
		return false;
	}
}
