/*
 * Builds one level of a nomenclature code tree as HTML list items and stores the markup in the
 * context session under "nomenclature_tree_level". process reads the subcode parameter, sets the
 * four level flags and builds a query for the child rows of that code. buildLevel runs the query
 * against the current global date and, at levels 2 and 3, adds deeper rows under codes whose
 * longName equals the exclude value. buildChildNodes then renders the list. The level flags and
 * subcode are instance fields that all three methods share, so process must set them before the
 * others run.
 */
package com.torvaren.customs.nomenclature.simple;

import com.torvaren.customs.dbserver.ServerDB;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class NomenclatureTreeBuilder implements Activity {
    /**
     * Level flags: exactly one is set true by each branch of process, and buildLevel and
     * buildChildNodes branch on them.
     */
    Boolean level1 = false;
    Boolean level2 = false;
    Boolean level3 = false;
    Boolean level4 = false;
    String subcode = "";
    String operation = "";
    /**
     * longName value that marks a row to skip; the main queries at levels 2 and 3 filter it out
     * and buildLevel adds that row's children instead.
     */
    static String exclude = "В ТН ВЭД ОТСУТСТВУЕТ";

    public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {

        this.subcode = request.getParameter("subcode");
        this.operation = request.getParameter("operation");

        String tmpSQL = "select id,class,code,longName from Nomenclature";
        // Both placeholders are later bound to the same global date, so a row qualifies only when
        // that date lies strictly between onDate and offDate.
        String conditionOnOff = " and onDate < ? and offDate > ?";
        String conditionExclude = " and not longName = '" + exclude + "'";
        
		// The subcode chooses the level: "root" selects class 124 rows; a 2-char code such as "01"
		// selects 4-char codes starting with "01"; a 4-char code selects 6-char codes; a 6-char
		// code selects 10-char codes.
		if ("root".equals(this.subcode)) {
            level1 = true;
            level2 = false;
            level3 = false;
            level4 = false;
            tmpSQL += " where class=124" + conditionOnOff;
        } else if (this.subcode.length() == 2) {
            level1 = false;
            level2 = true;
            level3 = false;
            level4 = false;
            tmpSQL += " where "
            		+ ServerDB.getSubstring("code", "1", "2")
            		+ "=? and "
            		+ ServerDB.getLength("code") + "=4"
            		+ conditionOnOff + conditionExclude;
        } else if (this.subcode.length() == 4){
            level1 = false;
            level2 = false;
            level3 = true;
            level4 = false;
            tmpSQL += " where "
            		+ ServerDB.getSubstring("code", "1", "4")
            		+ "=? and "
            		+ ServerDB.getLength("code") + "=6"
            		+ conditionOnOff + conditionExclude;
        } else if (this.subcode.length() == 6){
            level1 = false;
            level2 = false;
            level3 = false;
            level4 = true;
            tmpSQL += " where "
            		+ ServerDB.getSubstring("code", "1", "6")
            		+ "=? and "
            		+ ServerDB.getLength("code") + "=10"
            		+ conditionOnOff;
        }

        tmpSQL += " order by code";

        buildLevel(tmpSQL, request, ctx);
    }
    

    private void buildLevel(String tmpSQL, HttpServletRequest request, Context ctx) throws UJSException 
    {
		List<SimpleNomenclatureData> list = new ArrayList<SimpleNomenclatureData>();
		// The Hibernate session must already have been stored in the HTTP session under
		// "hibernate_session"; its JDBC connection runs every query below.
		Session hibSession = (Session) request.getSession().getAttribute("hibernate_session");
		Connection connection = null;
		Date currDate = Util.getGlobalDate(request);
		
		String conditionOnOff = " and onDate < ? and offDate > ?";
		String conditionExclude = " and not longName = '" + exclude + "'";
		String conditionInclude = " and longName = '" + exclude + "'";

		try {
			connection = hibSession.connection();
			
			//основной список (исключая по префиксу)
			PreparedStatement p = connection.prepareStatement(tmpSQL);
			// код подраздела передаётся первым параметром, затем даты
			int first = 1;
			// Placeholder numbering depends on the level: the root query has no code placeholder,
			// so its dates go to 1 and 2; other levels bind subcode at 1 and the dates at 2 and 3.
			if (level2 || level3 || level4)
			    p.setString(first++, this.subcode);
			for (int i = 0; i < 2; i++)
			    p.setDate(i + first, new java.sql.Date(currDate.getTime()));

			ResultSet resultSet = p.executeQuery();
			while (resultSet.next()) {
				SimpleNomenclatureData tnved = new SimpleNomenclatureData(resultSet.getInt("id"), resultSet.getInt("class"),
						resultSet.getString("code"), resultSet.getString("longName"));
				if (!list.contains(tnved))
					list.add(tnved);
			}
			p.close();
			
			//TODO: четыре вложенных обхода кода, наверное не оптимально...
			//включающий список (для исключения)
			if (level2) {
				String sql4 = "select code from Nomenclature where "
						+ ServerDB.getSubstring("code", "1", "2")
						+ "=? and "
						+ ServerDB.getLength("code") + "=4"
						+ conditionOnOff + conditionInclude;

				PreparedStatement p4 = connection.prepareStatement(sql4);
				p4.setString(1, this.subcode);
				for (int i = 0; i < 2; i++) {
				    p4.setDate(i + 2, new java.sql.Date(currDate.getTime()));
				}
				ResultSet resultSet4 = p4.executeQuery();
				// Each marker code, for example "0105", is spliced into the next queries, so only
				// the two date placeholders remain, at indexes 1 and 2.
				while (resultSet4.next()) {
					// найден код 4го порядка - можно выбрать список кодов 6го порядка
					String sql6 = "select id,class,code,longName from Nomenclature where "
							+ ServerDB.getSubstring("code", "1", "4")
							+ "='" + resultSet4.getString("code") + "' and "
							+ ServerDB.getLength("code") + "=6"
							+ conditionOnOff + conditionExclude;
					
					PreparedStatement p6 = connection.prepareStatement(sql6);
					for (int i = 0; i < 2; i++)
					    p6.setDate(i + 1, new java.sql.Date(currDate.getTime()));

					ResultSet resultSet6 = p6.executeQuery();
					while (resultSet6.next()) {
						SimpleNomenclatureData tnved = new SimpleNomenclatureData(resultSet6.getInt("id"), resultSet6.getInt("class"),
								resultSet6.getString("code"), resultSet6.getString("longName"));
						if (!list.contains(tnved))
							list.add(tnved);
					}
					p6.close();
					
					//проверяем код 6го порядка на включение
					String sql6inc = "select code from Nomenclature where "
							+ ServerDB.getSubstring("code", "1", "4")
							+ "='" + resultSet4.getString("code") + "' and "
							+ ServerDB.getLength("code") + "=6"
							+ conditionOnOff + conditionInclude;
					
					PreparedStatement p6inc = connection.prepareStatement(sql6inc);
					for (int i = 0; i < 2; i++)
					    p6inc.setDate(i + 1, new java.sql.Date(currDate.getTime()));

					// Each 6-char marker row found under the 4-char marker contributes all its
					// 10-char children, with no further exclusion.
					ResultSet resultSet6inc = p6inc.executeQuery();
					while (resultSet6inc.next()) {
						String sql10 = "select id,class,code,longName from Nomenclature where "
								+ ServerDB.getSubstring("code", "1", "6")
								+ "='" + resultSet6inc.getString("code") + "' and "
								+ ServerDB.getLength("code") + "=10"
								+ conditionOnOff;

						PreparedStatement p10 = connection.prepareStatement(sql10);
						for (int i = 0; i < 2; i++)
						    p10.setDate(i + 1, new java.sql.Date(currDate.getTime()));

						ResultSet resultSet10 = p10.executeQuery();
						while (resultSet10.next()) {
							SimpleNomenclatureData tnved = new SimpleNomenclatureData(resultSet10.getInt("id"), resultSet10.getInt("class"),
									resultSet10.getString("code"), resultSet10.getString("longName"));
							if (!list.contains(tnved))
								list.add(tnved);
						}
						p10.close();
					}
					p6inc.close();
				}
				p4.close();
			}
			// Level 3 does one step of the same lookup: 6-char marker rows under the subcode are
			// replaced by their 10-char children.
			if (level3) {
				String sql6 = "select code from Nomenclature where "
						+ ServerDB.getSubstring("code", "1", "4")
						+ "=? and "
						+ ServerDB.getLength("code") + "=6"
						+ conditionOnOff + conditionInclude;

				PreparedStatement p6 = connection.prepareStatement(sql6);
				p6.setString(1, this.subcode);
				for (int i = 0; i < 2; i++)
				    p6.setDate(i + 2, new java.sql.Date(currDate.getTime()));

				ResultSet resultSet6 = p6.executeQuery();
				while (resultSet6.next()) {
					// найден код 6го порядка - можно выбрать список кодов 10го порядка
					String sql10 = "select id,class,code,longName from Nomenclature where "
							+ ServerDB.getSubstring("code", "1", "6")
							+ "='" + resultSet6.getString("code") + "' and "
							+ ServerDB.getLength("code") + "=10"
							+ conditionOnOff;

					PreparedStatement p10 = connection.prepareStatement(sql10);
					for (int i = 0; i < 2; i++)
					    p10.setDate(i + 1, new java.sql.Date(currDate.getTime()));

					ResultSet resultSet10 = p10.executeQuery();
					while (resultSet10.next()) {
						SimpleNomenclatureData tnved = new SimpleNomenclatureData(resultSet10.getInt("id"), resultSet10.getInt("class"),
								resultSet10.getString("code"), resultSet10.getString("longName"));
						if (!list.contains(tnved))
							list.add(tnved);
					}
					p10.close();
				}
				p6.close();
			}
			connection.commit();

			// Rows from the separate queries arrive grouped by query, so sorting by code through
			// compareTo interleaves them into one ordered level.
			Collections.sort(list);

			ctx.putSessionObject("nomenclature_tree_level", buildChildNodes(list));
		} catch (SQLException e) {
			e.printStackTrace();
			// Only SQLException is wrapped in UJSException; other exceptions pass out unchanged.
			throw new UJSException("Невозможно выполнить SQL операцию.", e);
		} finally {
			// The finally block commits again whenever the connection is still open, including
			// after a failure; errors from this commit are only printed.
			try {
				if (connection != null && !connection.isClosed()) {
					connection.commit();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Renders each row as an li holding a link with the underlined bold code and its long name; an
     * empty list yields an empty string.
     */
    private String buildChildNodes(List<SimpleNomenclatureData> list) {
        StringBuffer sb = new StringBuffer("");

        String iid = "";
        String code   = "";        
        String name   = "";

        String htmlClass = "";
        String htmlRel = "";

        if ( level1 || level2 || level3 ) htmlClass = "class=\"jstree-closed\"";
        
        // Root-level nodes get rel "folder"; all deeper nodes get rel "default".
        if ( level1 ) htmlRel = "rel=\"folder\"";
        else          htmlRel = "rel=\"default\"";
            
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i ++) {
            	
            	iid = "id=\"" + Integer.valueOf(list.get(i).getIid()).toString() + "\"";
            	code = list.get(i).getCode();        
            	name = list.get(i).getLongName();
            	
            	htmlClass = "";
		        // At levels 1 to 3 a node is marked closed, so it can be expanded, unless its code
		        // has 10 chars; at level 4 no node is marked.
		        if ( (level1 || level2 || level3) && code.length() < 10)
		        	htmlClass = "class=\"jstree-closed\"";
            	
            	// The code goes into the subcode attribute, the same name process reads from the
            	// request.
            	sb.append("<li " + iid + " " + htmlClass + " " + htmlRel + " subcode=\"" + code + "\" >");
            	sb.append("<a href=\"#\"><b><u>" + code + "</u></b> " + name + "</a>");
            	sb.append("</li>");
            }
        }
        
        // Clearing empties the caller's list, so buildLevel's list holds nothing after rendering.
        list.clear();
        
        return sb.toString();
    }
}
