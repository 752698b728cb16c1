/*
 * Deletes the declarations chosen in the session's collection form, and for some declaration kinds
 * also the rows tied to their wares, using plain JDBC statements on the Hibernate session's
 * connection. process maps the requested type to a prefix and walks the form, collecting the ids
 * listed in the "iid" parameter and removing them from the form. It then deletes the ware child
 * rows and finally the Instance rows. Ware ids are looked up per prefix and deleted in batches
 * from every table ServerDBHelper returns for that kind. A failed delete is logged and rethrown as
 * UJSException.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.dbserver.ServerDBHelper;
import com.torvaren.customs.dbserver.WareTypesForDel;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Filter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.hibernate.Session;

public class DeleteTrash implements Activity {

	private static Logger log = Logger.getLogger(DeleteTrash.class);

	/**
	 * Largest number of ware ids put into one "in (...)" list by deleteChildren; a shorter last
	 * batch is flushed after the loop.
	 */
	private static final int BATCH_SIZE = 1000;

	/**
	 * Session key of the collection form; protected so a subclass can work on a form stored under
	 * another key.
	 */
	protected String getParameterKey() {
		return "_form";
	}
	
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

		Session session = (Session)request.getSession().getAttribute("hibernate_session");
		
		CollectionForm form = (CollectionForm)ctx.getSessionObject(getParameterKey()); 
		String typeName = request.getParameter("typeName");
		
		Type type = ctx.getTypeFactory().getType(typeName);
		Instance ins = type.newInstance();

		// The new instance is used only to choose the prefix; a type that no check in getPrefix
		// matches ends the activity with nothing deleted.
		String prefix = getPrefix(ins);
		if (prefix == null) {
			return;
		}

		String [] iid = param.getParameterValues("iid");
		
		form.init();
		StringBuffer sb = new StringBuffer(2048);
		remove(sb, form, iid);		
		// Drops the trailing comma that remove leaves after the last id, so "12,15," becomes
		// "12,15".
		sb.deleteCharAt(sb.length() - 1);
		String declIds = sb.toString();
		// Declarations with prefix tdts, gc, epi or ec get no child-row deletion here, only their
		// Instance rows are deleted.
		if (!"tdts".equals(prefix) && !"gc".equals(prefix) && !"epi".equals(prefix) && !"ec".equals(prefix)) {
			deleteChildren(session.connection(), prefix, declIds);
		}
		// Instance rows go last, after the child rows of their wares.
		delete(session.connection(), new StringBuilder("delete from Instance where id in (").append(declIds).append(")").toString());
	}
	
	
	/**
	 * For a Filter only the entries of the current page are visited; any other form is walked in
	 * full. Each instance whose id is in iid is appended followed by a comma and removed from the
	 * form.
	 */
	private void remove(StringBuffer sb, CollectionForm form, String [] iid) {
		if (form instanceof Filter) {
			while (((Filter)form).hasNextOnPage()) {
				((Filter)form).nextOnPage();
				Instance in = form.getInstance();
				if (isExists(iid, in.id())) {
					sb.append(in.id());
					sb.append(",");
					form.remove();
				}
			}
		} else {
			while (form.hasNext()) {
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
	
	/**
	 * Returns early when the prefix has no WareTypesForDel or the declarations have no wares.
	 * Otherwise ids are joined with commas and every 1000th id triggers one delete per table,
	 * after which the buffer restarts; 2500 ids give deletes for 1000, 1000 and then 500.
	 */
	private void deleteChildren(Connection con, String prefix, String declIds) throws SQLException, UJSException {
		WareTypesForDel typeForDel = getTypeForDel(prefix);
		if (typeForDel == null) {
			return;
		}
		List<Long> wareIds = defineWareIds(con, prefix, declIds);
		if (wareIds.isEmpty()) {
			return;
		}
		
		// Each row holds a table name and the column that holds the ware id, as used in the delete
		// statements below.
		String [][] tables = ServerDBHelper.getTablesWithWareIds(typeForDel);
		StringBuffer sb = new StringBuffer(1024);
		boolean isFirst = true;
		int count = 0;
		for (Long id : wareIds) {
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append(',');
			}
			sb.append(id);
			count++;
			if (count % BATCH_SIZE == 0) {
				for (int i = 0; i< tables.length; i++) {
					delete(con, new StringBuilder("delete from ").append(tables[i][0]).append(" where ").append(tables[i][1]).append(
							" in (").append(sb.toString()).append(")").toString());
				}
				sb.setLength(0);
				isFirst = true;
			}
		}
		// Flushes the remaining ids; the buffer is empty here when the id count is a multiple of
		// BATCH_SIZE.
		if (sb.length() != 0) {
			for (int i = 0; i < tables.length; i++) {
				delete(con, new StringBuilder("delete from ").append(tables[i][0]).append(" where ").append(tables[i][1]).append(" in (").append(sb.toString()).append(")").toString());
			}
		}
	}

	/**
	 * Only the text before the first '(' plus "(?)" is logged, so id lists stay out of the log.
	 * The statement is closed in finally, and a failure to close is logged, not thrown.
	 */
	private void delete(Connection con, String query) throws UJSException {
		Statement st = null;
		try {
			log.info( "[Delete] " + query.substring(0, query.indexOf('(')) + "(?)");
			st = con.createStatement(); 
			st.execute(query);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new UJSException("Невозможно удалить декларации", e);
		} finally {
			try {if (st != null) {st.close();}} catch (Exception e) {log.error(e.getMessage(), e);}
		}
	}
	
	/**
	 * Reads the ids of all wares whose declaration column is in declIds from the ware table for
	 * the prefix; the result set and statement are closed once reading ends.
	 */
	private List<Long> defineWareIds(Connection con, String prefix, String declIds) throws SQLException {
		String tmp = new StringBuilder( "SELECT id FROM ").append(getWareTable(prefix)).append(" where declaration in (").append(declIds).append(")").toString();
		log.info(tmp.substring(0, tmp.indexOf('(')) + "(?)");
		PreparedStatement ps = con.prepareStatement(tmp);
		ResultSet rs = ps.executeQuery();
		List<Long> wareIds = new ArrayList<Long>(1024);
		try {
			while (rs.next()) {
				wareIds.add(rs.getLong(1));
			}
			return wareIds;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}
	
	/**
	 * Prefixes tdts, gc and ec give null, which makes deleteChildren return at once.
	 */
	private WareTypesForDel getTypeForDel(String prefix) {
		if ("dt".equals(prefix)) {
			return WareTypesForDel.DT;
		} else if ("td".equals(prefix)) {
			return WareTypesForDel.TD;
		} else if ("dcc1".equals(prefix)) {
			return WareTypesForDel.DCC1;
		} else if ("fccp".equals(prefix)) {
			return WareTypesForDel.FCCP;
		} else if ("epi".equals(prefix)) {
			return WareTypesForDel.EPI;
		}
		return null;
	}
	
	
	private String getWareTable(String prefix) {
		if ("dt".equals(prefix)) {
			return "DTWare";
		} else if ("td".equals(prefix)) {
			return "TDWare";
		} else if ("dcc1".equals(prefix)) {
			return "Dcc1Wares";
		} else if ("fccp".equals(prefix)) {
			return "FccpWares";
		} else if ("epi".equals(prefix)) {
			return "EpiDefaultedWare";
		}
		return null;
	}
	
	/**
	 * Checks run in order and the first match wins; KDT and ST declarations share "dt" and Dts2
	 * shares "dcc1". Null is returned when no check matches.
	 */
	private String getPrefix(Instance instance) {
		String prefix = null;
		if (Util.instanceOf(instance, "Dcc1Declaration")) {
			prefix = "dcc1";
		} else if (Util.instanceOf(instance, "FccpDeclaration")) {
			prefix = "fccp";
		} else if (Util.instanceOf(instance, "DTDeclaration")) {
			prefix = "dt";
		} else if (Util.instanceOf(instance, "KDTDeclaration")) {
			prefix = "dt";
		} else if (Util.instanceOf(instance, "TDDeclaration")) {
			prefix = "td";
		} else if (Util.instanceOf(instance, "TDTSDeclaration")) {
			prefix = "tdts";
		} else if (Util.instanceOf(instance, "STDeclaration")) {
			prefix = "dt";
		} else if (Util.instanceOf(instance, "Dts2Declaration")) {
			prefix = "dcc1";
		} else if (Util.instanceOf(instance, "GuaranteeCertificate")) {
			prefix = "gc";
		} else if (Util.instanceOf(instance, "DefaultedEpiDeclaration")) {
			prefix = "epi";
		} else if (Util.instanceOf(instance, "ECDeclaration")) {
			prefix = "ec";
		}
		return prefix;
	}

	/**
	 * Each iid entry is parsed as a Long, so a non-numeric entry throws NumberFormatException; a
	 * null array gives false.
	 */
	private boolean isExists(String [] iid, Long id) {
		for (int i = 0; iid != null && i < iid.length; i++) {
			if (id.equals(new Long(iid[i]))) {
				return true;
			}
		}
		return false;
	}

}
