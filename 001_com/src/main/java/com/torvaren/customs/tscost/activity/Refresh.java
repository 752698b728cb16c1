/*
 * Loads customs value entries for one goods code and date into the session TsCostObject. The
 * entries come from the TSCOST catalog and from user-entered USERTSCOST rows. process validates
 * either the request parameters or the values already held by the object, then runs callCondition
 * and callConditionUser, in that order, on the Hibernate session's JDBC connection and commits.
 * Each query matches the full code and every shorter prefix down to four characters, and the rows
 * are grouped into maps keyed by those prefixes. The SQL text builders and the binding loops must
 * produce and fill the same number of placeholders in the same order.
 */
package com.torvaren.customs.tscost.activity;

import com.torvaren.customs.tscost.TsCostData;
import com.torvaren.customs.tscost.TsCostObject;
import com.torvaren.customs.tscost.UserTsCostData;
import com.torvaren.customs.tscost.utils.ClassifierHelpers;
import com.torvaren.customs.tscost.utils.ClassifierManager;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Format;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class Refresh implements Activity {

	private static Logger log = Logger.getLogger(Refresh.class);
	
	/**
	 * Request parameter names read by isRequestError; for DONT_VERIFY only its presence matters,
	 * and its value is never read.
	 */
	public static final String NOMENCLATURE = "nomenclature.code";

	public static final String NOMENCLATURE_NAME = "nomenclature.longName";

	public static final String DATE = "date";

	public static final String DONT_VERIFY = "dontVerify";
	
	/**
	 * Created anew on each process call; analyzeCondition uses it to convert currency, country and
	 * unit codes as of each row's onDate.
	 */
	private ClassifierManager clManager;
	
	/**
	 * Fills the session object "data" from both tables. When validation fails, the errors are left
	 * on the object and the method returns without running any query.
	 */
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		TsCostObject tc = (TsCostObject) ctx.getSessionObject("data");
		//Сброс признаков наличия данных до выполнения запросов
		tc.setEmpty(true);
		tc.setEmptyUserTsCost(true);
		clManager = new ClassifierManager(ctx);
		
		// Without dontVerify, the code and date are read from the request and written into tc;
		// with it, the values tc already holds are checked instead.
		if (param.getParameterValue(DONT_VERIFY) == null) {
			if (isRequestError(tc, param)) {
				return;
			}
		} else {
			if (isRequestObjectError(tc)) {
				return;
			}
		}
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		Connection con = null;
		try {
			// Both queries share this connection. The catalog query runs first, so a failure in it
			// means the user query never runs.
			con = session.connection();
			callCondition(con, tc);
			callConditionUser(con, tc);
			con.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			// Only SQLException is wrapped; other exceptions from the row analysis propagate
			// unchanged.
			throw new UJSException("Невозможно выполнить SQL операцию.", e);
		} finally {
			// The connection is committed again whenever it is still open, including after an
			// exception.
			try {
				if (con != null && !con.isClosed()) {
					con.commit();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Checks the code and date already in tc without reading the request. Errors are appended to
	 * whatever tc already holds, so any earlier error also makes this return true.
	 */
	private boolean isRequestObjectError(TsCostObject tc) {
		if (tc.getNomenclature() == null || tc.getNomenclature().length() < 2) {
			tc.addError("Код товара должен содержать как минимум два знака.");
		}
		if (tc.getDate() == null) {
			tc.addError("Не задана дата.");
		}
		if (tc.getErrors().size() > 0) {
			return true;
		}
		return false;
	}

	
	/**
	 * Метод составляет параметры запроса
	 */
	private String makeParameters(String[] prefix, String[][] names) {
		// Builds the select list with each column aliased as prefix_name; for prefix tc and names
		// class and cost it gives "tc.class as tc_class,tc.cost as tc_cost". The analyze methods
		// read columns by these aliases, and names needs one row for every prefix, matched by
		// index.
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for	(String pr : prefix) {
			for (int j=0; j< names[i].length; j++) {
				sb.append(pr + "." + names[i][j] + " as " + pr + "_"  + names[i][j]);
				if (j != names[i].length - 1) {
					sb.append(",");
				}
			}
			if (i != prefix.length - 1) {
				sb.append(",");
			}
			i++;
		}
		return sb.toString();
	}
	/**
	* Метод создаёт проверку на вхождение в период
	*/
	private String makeOnOff(String prefix) {
		// Adds two date placeholders: a row counts when it starts on or before the date and ends
		// on or after it, or has no end. Callers bind the same date to both.
		return prefix + ".onDate<=? and (" + prefix + ".offDate>=? or " + prefix + ".offDate is null)";
	}
	/**
	* Метод создаёт условие для проверки в период
	*/
	private String makeOnOff(String[] pr) {
		// Joins one period check per prefix with and, so each prefix adds two placeholders.
		StringBuffer s = new StringBuffer();
		for (int i=0; i<pr.length; i++) {
			s.append(makeOnOff(pr[i]));
			if (pr.length-1 != i) {
				s.append(" and ");
			}
		}
		return s.toString();
	}

	/**
	 * Метод создаёт условие "where" SQL запроса
	 */
	private String makeAdditionalCondition(TsCostObject tc) {
		StringBuffer s = new StringBuffer();
		// In the resulting text the two dates come first and the code terms after them, which is
		// the order callCondition binds them in.
		s.append(makeOnOff(new String[] { "tc" }));
		s.append(" and " + makeNomenclatureCondition(tc.getNomenclature()));
		s.append(" order by tc.PR_KNTR desc, tc.countryLet ");
		return s.toString();
	}
	
	private String makeAdditionalConditionUser(TsCostObject tc) {
		StringBuffer s = new StringBuffer();
		s.append(makeOnOff(new String[] { "utc" }));
		s.append(" and " + makeNomenclatureConditionUser(tc.getNomenclature()));
		// Same shape as makeAdditionalCondition over utc, so callConditionUser binds in the same
		// order.
		s.append(" order by utc.cost desc, utc.countryAlpha2 ");
		return s.toString();
	}

	private String makeNomenclatureCondition(String nomCode) {
		StringBuffer sb = new StringBuffer();
		// Adds one equality term per prefix length, from the full length down to four, or only the
		// full code when the code is shorter than four. For "1234567" that is lengths 7, 6, 5 and
		// 4: four terms, with OR after each one except the length-4 term. A 3-character code gives
		// a single term.
		for (int i = nomCode.length(); i >= Math.min(4, nomCode.length()); i--) {
			sb.append(" tc.nomenclatureCode = ? ");
			if (i > 4) {
				sb.append("OR");
			}
		}
		String nom = null;
		// The parentheses keep the OR terms together under the preceding and conditions; a code of
		// four or fewer characters gives one term and needs none.
		if (nomCode.length() > 4) {
			nom = "(" + sb.toString() + ")";
		} else {
			nom = sb.toString();
		}
		return nom;
	}
	
	private String makeNomenclatureConditionUser(String nomCode) {
		StringBuffer sb = new StringBuffer();
		// Same term count as makeNomenclatureCondition, which the binding loop in
		// callConditionUser relies on.
		for (int i = nomCode.length(); i >= Math.min(4, nomCode.length()); i--) {
			sb.append(" utc.nomenclatureCode = ? ");
			if (i > 4) {
				sb.append("OR");
			}
		}
		String nom = null;
		if (nomCode.length() > 4) {
			nom = "(" + sb.toString() + ")";
		} else {
			nom = sb.toString();
		}
		return nom;
	}

	/**
	 * Метод производит опрос таможенной стоимости по каталогу (TSCOST)
	 */
	private void callCondition(Connection con, TsCostObject tc) throws Exception {
		// PR_KNTR is selected because analyzeCondition uses it to decide whether cost, currency
		// and unit are filled.
		String prefix[] = { "tc" };
		String[][] names = { {"class", "nomenclatureCode", "name", "cost", "onDate", "offDate", "currencyDig",
				"countryLet",	"unitDig", "PR_KNTR", "unitName"} };
		String tmp = "select distinct " + makeParameters(prefix, names) + " from " + "TSCOST AS tc" + " where " + makeAdditionalCondition(tc);
		log.info("View query");
		log.info(tmp);
		PreparedStatement p = con.prepareStatement(tmp);
		int j = 0;
		// The first two placeholders are the period dates; j ends at 2, so code binding starts at
		// 3.
		for (int i = 0; i < 2; i++) {
			j = i + 1;
			p.setDate(j, new Date(tc.getDate().getTime()));
		}
		// Binds the prefixes longest first, matching the term order of makeNomenclatureCondition.
		// For "1234567", parameters 3 to 6 get "1234567", "123456", "12345" and "1234".
		for (int i = tc.getNomenclature().length(); i >= Math.min(4, tc.getNomenclature().length()); i--) {
			j++;
			p.setString(j, tc.getNomenclature().substring(0, i));
		}
		long start = System.currentTimeMillis();
		ResultSet set = p.executeQuery();
		log.info("Call enumeration : " + (System.currentTimeMillis() - start));
		// Errors raised while reading or converting rows are logged and rethrown unchanged.
		try {
			analyzeCondition(set, tc, prefix[0]);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
		p.close();
	}
	
	/**
	 * Метод производит опрос таможенной стоимости по ввёденным пользовательским (USERTSCOST) данным
	 */
	private void callConditionUser(Connection con, TsCostObject tc) throws Exception {
		String prefix[] = { "utc" };
		String[][] names = { {"class", "nomenclatureCode", "name", "cost", "onDate", "offDate", "currencyAlpha3",
				"countryAlpha2", "unitCode", "unitShort", "goodsQuantity"} };
		String tmp = "select distinct " + makeParameters(prefix, names) + " from " + "USERTSCOST AS utc" + " where " + makeAdditionalConditionUser(tc);
		log.info("View query");
		log.info(tmp);
		PreparedStatement p = con.prepareStatement(tmp);
		int j = 0;
		// Same binding scheme as callCondition: dates at 1 and 2, code prefixes from 3 onward.
		for (int i = 0; i < 2; i++) {
			j = i + 1;
			p.setDate(j, new Date(tc.getDate().getTime()));
		}
		for (int i = tc.getNomenclature().length(); i >= Math.min(4, tc.getNomenclature().length()); i--) {
			j++;
			p.setString(j, tc.getNomenclature().substring(0, i));
		}
		long start = System.currentTimeMillis();
		ResultSet set = p.executeQuery();
		log.info("Call enumeration : " + (System.currentTimeMillis() - start));
		try {
			analyzeConditionUser(set, tc, prefix[0]);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
		p.close();
	}

	/**
	 * Pre-seeds the map with every queried prefix mapped to null and records the prefixes in
	 * nomCodes, so prefixes without any matching row still appear as keys.
	 */
	private void initStarage(HashSet<String> nomCodes, TsCostObject tc, HashMap<String, List<TsCostData>> hm) {
		for (int i = tc.getNomenclature().length(); i >= Math.min(4, tc.getNomenclature().length()); i--) {
			String tmp = tc.getNomenclature().substring(0, i);
			nomCodes.add(tmp);
			hm.put(tmp, null);
		}
	}
	
	/**
	 * Same seeding as initStarage, for the user rows.
	 */
	private void initStorageUser(HashSet<String> nomCodes, TsCostObject tc, HashMap<String, List<UserTsCostData>> hm) {
		for (int i = tc.getNomenclature().length(); i >= Math.min(4, tc.getNomenclature().length()); i--) {
			String tmp = tc.getNomenclature().substring(0, i);
			nomCodes.add(tmp);
			hm.put(tmp, null);
		}
	}

	private void analyzeCondition(ResultSet set, TsCostObject tc, String prefix) throws Exception {
		List<TsCostData> tsList = null;
		HashMap<String, List<TsCostData>> hm = new HashMap<String, List<TsCostData>>();
		HashSet<String> nomCodes = new HashSet<String>();
		initStarage(nomCodes, tc, hm);
		java.util.Date tempDate ;
		boolean pr_kntr;
		while (set.next()) {
			// A seeded null entry and a code not yet seen are both treated as a first row: a new
			// list replaces the null and tc is marked as having catalog data.
			tsList = hm.get(set.getString(prefix + "_nomenclatureCode"));
			if (tsList == null) {
				tsList = new ArrayList<TsCostData>();
				hm.put(set.getString(prefix + "_nomenclatureCode"), tsList);
				tc.setEmpty(false); 	//Для записей в БД
			}
			tempDate = set.getDate(prefix + "_onDate");
			// Only rows whose PR_KNTR is exactly "T" get a cost, a converted currency and a
			// converted unit; for other rows these stay null. The country is converted for every
			// row, and each conversion uses the row's onDate.
			pr_kntr = "T".equals(set.getString(prefix + "_PR_KNTR"));
			TsCostData ts = new TsCostData(set.getInt(prefix + "_class"),
					set.getString(prefix + "_nomenclatureCode"), set.getString(prefix + "_name"),
					pr_kntr ? Double.valueOf(set.getDouble(prefix + "_cost")) : null,
							tempDate, set.getDate(prefix + "_offDate"),
							pr_kntr ? clManager.convertValue(ClassifierHelpers.CURRENCY, set.getString(prefix + "_currencyDig"), tempDate) : null,
									set.getString(prefix + "_countryLet"),
									set.getString(prefix + "_unitDig"), set.getString(prefix + "_PR_KNTR"), set.getString(prefix + "_unitName"),
									clManager.convertValue(ClassifierHelpers.COUNTRY, set.getString(prefix + "_countryLet"), tempDate), 
									pr_kntr ? clManager.convertValue(ClassifierHelpers.UNIT, set.getString(prefix + "_unitDig"), tempDate) : null
							);
			// Entries already found by the list's contains check are skipped, so each list keeps
			// first occurrences in the query's sort order.
			if (!tsList.contains(ts)) {
				tsList.add(ts);
			}
		}
		// Prefixes with no rows stay mapped to null in the stored map.
		tc.setTsMap(hm);
		tc.setNomCodes(nomCodes);
	}
	
	/**
	 * Unlike analyzeCondition, values are stored as read, with no classifier conversion; getDouble
	 * gives 0 for a null cost or quantity.
	 */
	private void analyzeConditionUser(ResultSet set, TsCostObject tc, String prefix) throws Exception {
		List<UserTsCostData> tsList = null;
		HashMap<String, List<UserTsCostData>> hm = new HashMap<String, List<UserTsCostData>>();
		HashSet<String> nomCodes = new HashSet<String>();
		initStorageUser(nomCodes, tc, hm);
		while (set.next()) {
			tsList = hm.get(set.getString(prefix + "_nomenclatureCode"));
			if (tsList == null) {
				tsList = new ArrayList<UserTsCostData>();
				hm.put(set.getString(prefix + "_nomenclatureCode"), tsList);
				tc.setEmptyUserTsCost(false);	//Для записей в БД
			}
			UserTsCostData ts = new UserTsCostData(set.getInt(prefix + "_class"),
					set.getString(prefix + "_nomenclatureCode"), set.getString(prefix + "_name"),
					set.getDouble(prefix + "_cost"),
							set.getDate(prefix + "_onDate"), set.getDate(prefix + "_offDate"),
							set.getString(prefix + "_currencyAlpha3"), set.getString(prefix + "_countryAlpha2"),
									set.getDouble(prefix + "_goodsQuantity"), set.getString(prefix + "_unitCode"),
									set.getString(prefix + "_unitShort")
							);
			if (!tsList.contains(ts)) {
				tsList.add(ts);
			}
		}
		// Only the map is stored here; the prefix set built by initStorageUser is not put on tc,
		// which keeps the set from analyzeCondition.
		tc.setUserTsMap(hm);
	}

	/**
	 * Clears earlier errors, then copies the code, name and date from the request into ts, even
	 * when they fail the checks. An empty code is treated as missing.
	 */
	private boolean isRequestError(TsCostObject ts, Parameters param) {
		ts.getErrors().clear();
		String nom = param.getParameterValue(NOMENCLATURE);
		if (nom != null && nom.length() == 0) {
			nom = null;
		}
		String nomName = param.getParameterValue(NOMENCLATURE_NAME);
		String date = param.getParameterValue(DATE);
		ts.setNomenclature(nom);
		if (nom == null || nom.length() < 2) {
			ts.addError("Код товара должен содержать как минимум два знака.");
		}
		ts.setNomenclatureName(nomName);
		// A null d, for whatever reason, is reported as a missing date.
		java.util.Date d = (java.util.Date) Format.b(java.util.Date.class, date);
		ts.setDate(d);
		if (d == null) {
			ts.addError("Не задана дата.");
		}
		if (ts.getErrors().size() > 0) {
			return true;
		}
		return false;
	}
}
