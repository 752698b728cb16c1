/*
 * Checks, for each goods item of the declaration held by the parent context's form, whether a
 * customs value exists on the global date, and stores the results in the session as
 * tsCostValidateList. Each item with a non-empty code is looked up first in TSCOST and then in
 * USERTSCOST on the Hibernate session's connection. The map entry for that code is true when
 * either table has a matching row. Lookups use the exact code only, with no shorter prefixes.
 */
package com.torvaren.customs.tscost.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

public class RefreshAll implements Activity {
	private static Logger log = Logger.getLogger(RefreshAll.class);
	
	/**
	 * Items with a null or empty code get no entry; a repeated code is queried again and its entry
	 * overwritten. An SQLException on any item stops the loop and is rethrown as UJSException, and
	 * then no map is stored.
	 */
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Map<String, Boolean> tsCostValidateList = new HashMap<String, Boolean>();
		boolean isKNTR = true;
		boolean isUserKNTR = true;
		Date date = Util.getGlobalDate(request);
		//Получение декларации из сессии
		Form declForm = (Form) ctx.getParent().getSessionObject("_form");
		Collection<Instance> wares = (Collection<Instance>) Util.get(declForm.getInstance(), "wares");
		for (Instance ware : wares) {
			//Перебираем коды товаров
			Session session = (Session) request.getSession().getAttribute("hibernate_session");
			Connection con = null;
			String nomCode = (String) Util.get(ware, "nomenclature.code");
			//Ставим коды товаров в список для быстрой проверки на нужные ставки без перепроверки
			if (nomCode != null && !"".equals(nomCode)) {
				try {
					con = session.connection();
					isKNTR = callCondition(con, date, nomCode);
					isUserKNTR = callConditionUser(con, date, nomCode);
					// Both queries run even when the first one already found a row.
					tsCostValidateList.put(nomCode, (isKNTR || isUserKNTR)  ? true : false);
					con.commit();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new UJSException("Невозможно выполнить SQL операцию.", e);
				} finally {
					try {
						if (con != null && !con.isClosed()) {
							con.commit();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Replaces the previous map, so codes no longer in the declaration drop out.
		ctx.putSessionObject("tsCostValidateList", tsCostValidateList);
	}

	/**
	 * Метод проверяет наличие таможенной стоимости по каталогу (TSCOST)
	 * @param con
	 * @param date
	 * @param nomCode
	 * @return false, если подходящих записей нет
	 * @throws SQLException
	 */
	private boolean callCondition(Connection con, Date date, String nomCode) throws SQLException {
		// The count query returns one row, so res ends false only when that count is 0. Only rows
		// flagged PR_KNTR = "T" whose period covers the date are counted; the date is bound to
		// both placeholders 3 and 4.
		boolean res = true;
		PreparedStatement p = con.prepareStatement("select count(id) from " + "TSCOST" + " AS tc "	+ "where tc.nomenclatureCode = ? " +
				"and tc.PR_KNTR = ? and tc.onDate <= ? and tc.offDate >= ?");
		p.setString(1, nomCode);
		p.setString(2, "T");
		for (int i = 3; i < 5; i++) {
			p.setDate(i, new java.sql.Date(date.getTime()));
		}
		long start = System.currentTimeMillis();
		ResultSet set = p.executeQuery();
		log.info("Call enumeration Refresh all : " + (System.currentTimeMillis() - start));
		while (set.next()) {
			int n = set.getInt(1);
			if (n == 0) {
				res = false;
			}
		}
		p.close();
		return res;
	}
	
	/**
	 * Метод проверяет наличие таможенной стоимости по пользовательским данным (USERTSCOST)
	 * @param con
	 * @param date
	 * @param nomCode
	 * @return false, если подходящих записей нет
	 * @throws SQLException
	 */
	private boolean callConditionUser(Connection con, Date date, String nomCode) throws SQLException {
		boolean res = true;
		// Counts user rows with a positive cost whose period covers the date, open-ended periods
		// included; placeholders 2 and 3 both take the date.
		PreparedStatement p = con.prepareStatement("select count(id) from " + "USERTSCOST" + " AS utc " + "where utc.nomenclatureCode = ? " +
				"and utc.cost is not null and utc.cost > 0 and utc.onDate <= ? and (utc.offDate is null or utc.offDate >= ?)");
		p.setString(1, nomCode);
		for (int i = 2; i < 4; i++) {
			p.setDate(i, new java.sql.Date(date.getTime()));
		}
		long start = System.currentTimeMillis();
		ResultSet set = p.executeQuery();
		log.info("Call enumeration Refresh all (UserTsCost) : " + (System.currentTimeMillis() - start));
		while (set.next()) {
			int n = set.getInt(1);
			if (n == 0) {
				res = false;
			}
		}
		p.close();
		return res;
	}
}
