/*
 * Looks up the special requirements that apply to a commodity code under a customs mode on a given
 * date. A caller fills nomenclature, customsModeCode and date, then calls refresh, or calls define
 * with an open connection. define builds a three-table join, binds its parameters and runs it, and
 * analyze turns each row into a TSSpecialRequirement. define does not throw SQL failures; it
 * appends them to errors, and refresh reads errors to decide whether to commit or throw.
 */
package com.torvaren.customs.requirements;

import com.torvaren.ujs.engine.UJSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Возвращает список требование для ТС СТИ по номенклатуре
 */
public class TSSpecialRequirementObject {

	private static Logger log = Logger.getLogger(TSSpecialRequirementObject.class);

	/** Код ТН ВЭД */
	private String nomenclature = null;

	/** Код таможенного режима */
	private String customsModeCode = null;

	/** Дата действия */
	private Date date = null;

	/** Ошибки */
	private List<String> errors = new ArrayList<String>();

	/**
	 * Stays null until analyze runs; after a query it holds a new list, which is empty when no row
	 * matched.
	 */
	private List<TSSpecialRequirement> requirements = null;

	public final void setNomenclature(String nomenclature) {
		this.nomenclature = nomenclature;
	}

	public final String getNomenclature() {
		return nomenclature;
	}

	public final void setCustomsModeCode(String customsModeCode) {
		this.customsModeCode = customsModeCode;
	}

	public final String getCustomsModeCode() {
		return customsModeCode;
	}

	/**
	 * Дата действия
	 */
	public final void setDate(Date date) {
		this.date = date;
	}

	public final Date getDate() {
		return date;
	}

	public final void setErrors(List<String> errors) {
		this.errors = errors;
	}

	public final List<String> getErrors() {
		return errors;
	}

	public void addError(String error) {
		errors.add(error);
	}

	public final void setRequirements(List<TSSpecialRequirement> requirements) {
		this.requirements = requirements;
	}

	public final List<TSSpecialRequirement> getRequirements() {
		return requirements;
	}

	/**
	 * errors must be non-null. Its size taken before define shows whether define added an error
	 * during this call, and only that newest message is rethrown; otherwise the connection is
	 * committed.
	 */
	public static void refresh(Session session, TSSpecialRequirementObject requirement) throws UJSException {

		Connection connection = null;
		try {
			connection = session.connection();
			int errorCount = requirement.getErrors().size();
			define(connection, requirement);
			if (requirement.getErrors().size() > errorCount)
				throw new SQLException(requirement.getErrors().get(requirement.getErrors().size()-1));
			connection.commit();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new UJSException("Невозможно выполнить SQL операцию.", e);
		}
	}

	public static void define(Connection connection, TSSpecialRequirementObject requirement) {

		String[] pr = {"tssr","tssrl","tssrml"};
		String[][] names = {{"id","onDate","offDate","name","nomenclatureCode","requirementListCode","requirement"},{"id","code","onDate","offDate","name"},{"id","code","onDate","offDate","customsModeCode","requirementListCode"}};

		// Sets how many prefixes of the code go into the IN list. A code longer than 6 characters
		// gives 3 (2, 4 and 6 digits), longer than 4 gives 2, longer than 2 gives 1, and anything
		// else gives 0. For "8471300000" idx is 3.
		int idx = (requirement.getNomenclature().length()>6?2+1:requirement.getNomenclature().length()>4?1+1:requirement.getNomenclature().length()>2?0+1:0);
		// makeCondition gets idx+1 placeholders, so the IN list holds the prefixes plus the full
		// code.
		String sql = "select "+makeParameters(pr, names)+" from "+"TSSpecialRequirement AS tssr INNER JOIN TSSpecialRequirementList AS tssrl ON tssr.requirementListCode = tssrl.code INNER JOIN TSSpecialRequirementModeList AS tssrml ON tssrml.requirementListCode = tssrl.code"+" where "+makeCondition(idx+1);

		log.info("Define TSSpecialRequirement");
		log.info(sql);

		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(sql);

			int pattern = 0;

			// Две даты (onDate, offDate) на каждую таблицу
			for (int i=0;i<pr.length*2;i++)
				ps.setDate(i+pattern+1, new java.sql.Date(requirement.getDate().getTime()));
			// Placeholders 1 to 6 are the onDate/offDate pairs from makeOnOff, all bound to the
			// same date; the mode code is 7.
			pattern = 3*2;

			ps.setString(pattern+1,requirement.getCustomsModeCode());
			pattern++;

			// Заполняем параметры
			switch (idx) {
			// The cases fall through, so a longer code also binds all shorter prefixes. With
			// "8471300000", 8 gets "84", 9 gets "8471" and 10 gets "847130".
			case 3:
				ps.setString(pattern+3, requirement.getNomenclature().substring(0, 6));
			case 2:
				ps.setString(pattern+2, requirement.getNomenclature().substring(0, 4));
			case 1:
				ps.setString(pattern+1, requirement.getNomenclature().substring(0, 2));
			}

			// The full code fills the last IN slot at 8+idx (11 in the example). The LIKE pattern
			// at 9+idx (12) matches longer codes that start with it.
			ps.setString(pattern+1+idx, requirement.getNomenclature());
			ps.setString(pattern+1+idx+1, requirement.getNomenclature()+"%");

			long t = System.currentTimeMillis();
			ResultSet rs = ps.executeQuery();
			log.info("Define TSSpecialRequirement : "+(System.currentTimeMillis()-t));

			analyze(rs, requirement);
			ps.close();

		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			// The error is kept instead of thrown, so direct callers of define must check errors
			// themselves.
			requirement.addError(e.getMessage());
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * The new list is attached before reading, so a failure partway through leaves the rows
	 * already read.
	 */
	private static void analyze(ResultSet rs, TSSpecialRequirementObject requirement) throws SQLException {

		List<TSSpecialRequirement> requirements = new ArrayList<TSSpecialRequirement>();
		requirement.setRequirements(requirements);

		while (rs.next()) {
			TSSpecialRequirement item = new TSSpecialRequirement();
			item.load(rs);
			requirements.add(item);
		}
	}

	/**
	 * Gives "?,?,?" for a count of 3 and an empty string for 0.
	 */
	private static String repeatWithComma(String s, int count) {

		StringBuffer b = new StringBuffer(128);
		for (int i=0;i<count;i++) {
			b.append(s);
			if (i+1 != count)
				 b.append(',');
		}
		return b.toString();
	}

	// По всем параметрам
	private static String makeCondition(int count) {

		// The placeholder order must match the binding order in define: six dates, the mode, the
		// IN list, then LIKE.
		StringBuffer s = new StringBuffer(256);
		s.append(makeOnOff(new String[] {"tssr", "tssrl","tssrml"}));
		s.append(" and tssrml.customsModeCode = ?");
		s.append(" and (tssr.nomenclatureCode in (");
		s.append(repeatWithComma("?", count));
		s.append(") or tssr.nomenclatureCode like ?)");
		s.append(" order by tssr.nomenclatureCode");
		return s.toString();
	}

	// Списки параметров в select
	private static String makeParameters(String[] pr, String[][] names) {

		// Each column becomes alias.column as alias_column, for example tssr.id as tssr_id, with
		// commas between all items.
		StringBuffer sql = new StringBuffer();
		int i =0;
		for (String p : pr) {
			for (int j=0;j<names[i].length;j++) {
				sql.append(p + "." + names[i][j] + " as " + p+"_"+names[i][j]);
				if (j!=names[i].length-1)
					sql.append(',');
			}
			if (i!=pr.length-1)
				sql.append(',');
			i++;
		}
		return sql.toString();
	}

	private static String makeOnOff(String[] pr) {

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < pr.length; i++) {
			sb.append(makeOnOff(pr[i]));
			if (pr.length-1 != i)
				sb.append(" and ");
		}
		return sb.toString();
	}

	private static String makeOnOff(String pr) {

		// A row is in force when it starts on or before the date and its end date is on or after
		// it or is null.
		return pr +".onDate<=? and ("+pr+".offDate>=? or "+pr +".offDate is null)";
	}
}
