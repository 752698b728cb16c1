/*
 * Builds the field definition for a nomenclature-code selection control in a customs form, on top
 * of the JSON that SynchronizeControl produces. When exactly one instance is selected, it resolves
 * the tariff units for that code on a date taken from the ware or the declaration. It then fills
 * choices for additional, specific-duty and excise units, and adds a message listing any special
 * description requirements. Any other selection size gets blank choices instead. Both paths then
 * add a tab-index script and remove the "ArrayOfNomenclatureLongNames" session entry.
 * defineTariffControl must run before any method that reads unitObj.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.common.payments.DefineDirection;
import com.torvaren.customs.condition.activity.DTNomenclatureControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.tariff.control.TariffControl;
import com.torvaren.customs.tariff.control.UnitsObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

public class TSNomenclatureControl extends SynchronizeControl {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Set by defineTariffControl; findUnitByCode and defineCommands dereference it, so it must be
	 * filled first.
	 */
	protected UnitsObject unitObj;
	
	/**
	 * Receives each non-empty additional unit code that defineConditions offers; nothing in this
	 * class clears it.
	 */
	private List<String> condCodes = new ArrayList<String>();
	
	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		super.createJSON(col, param, name);
		
		
		// A collection of size 0 or more than 1 takes the else branch and gets blank defaults.
		if(col.size() == 1) {
			String nomCode = (String)Util.get(getInstance(), "code");
			// This call comes first because setTabs, defineConditions and defineCommands all read
			// the unitObj it assigns.
			defineTariffControl();
			DTNomenclatureControl.setTabs(current, unitObj, col.iterator().next(), nomCode);
			Instance in = getInstance();
			defineConditions(in);
			defineCommands();
			defineRequirements(in);
		} else {
			DTNomenclatureControl.set(current, request);
			defineDefault();
		}
		defineScript(current);
		current.removeSessionObject("ArrayOfNomenclatureLongNames");
	}
	
	/**
	 * Gives every unit and quantity field an empty value at index 0, so a multi-selection clears
	 * them rather than keeping stale values.
	 */
	protected void defineDefault() {
		Choice ch = new Choice();
		ch.add("unitAdd.code", "Код доп. ед. изм.(№ 41а)", "", 0);
		ch.add("unitAmount", "41", "", 0);
		ch.add("unitAdd.short", "Кр. наим.", "", 0);
		
		ch.add("unit.short", "Кр. наим. ед. изм.(спец.)", "", 0);
		ch.add("unitExcise.short", "Кр. наим. ед. изм.(акциз)", "", 0);
		
		ch.add("unitExcise.code", "Код. ед. изм.(акциз)", "", 0);
		
		ch.add("unit.code", "Код ед. изм.(спец.)", "", 0);
		ch.add("quantity", "Кол-во (спец.)", "", 0);
		ch.add("exciseQuantity", "Кол-во (акциз)", "", 0);
		ch.add("exciseCount", "Количество акцизных марок (№9)", "", 0);
		
		definition.addChoice(ch);
	}

	
	/**
	 * Picks the rate date in priority order: the STWare liabilityDate, else the applyRateDate of
	 * the session's global_instance declaration, else Util.getGlobalDate. The import/export
	 * direction comes from the parent form.
	 */
	protected void defineTariffControl() throws UJSException {
		Form pf = (Form) current.getParent().getSessionObject("_form");
		Form form = (Form) current.getSessionObject("_form");
		
		Date globalDate = null;
		Instance ware =form.getInstance();
		
		if (Util.instanceOf(ware,"STWare")){
			if (!Util.isEmptyOrNull(ware,"liabilityDate"))
				globalDate = (Date) Util.get(ware,"liabilityDate");
		} 
		else {
			Instance dec = (Instance)request.getSession().getAttribute("global_instance");
			if  (dec!=	null) {
				globalDate = (Date) Util.get(dec,"applyRateDate");
			}
		}
		if (globalDate==null){
		globalDate = Util.getGlobalDate(request);
		}
		
		
		Instance in = getInstance();
		// Only non-empty codes are kept; for example, unitCode "796" with an empty unitCode3 gives
		// ["796"].
		List<String> codes = new ArrayList<String>();
		String tmp = (String) Util.get(in, "unitCode");
		if (tmp != null && tmp.length() != 0) {
			codes.add(tmp);
		}
		tmp = (String) Util.get(in, "unitCode3");
		if (tmp != null && tmp.length() != 0) {
			codes.add(tmp);
		}
		
		Session session = (Session)request.getSession().getAttribute("hibernate_session");
		String nomCode = (String) Util.get(in, "code");
		TariffControl con = new TariffControl(session, current.getTypeFactory(), nomCode, globalDate, DefineDirection.isImport(pf.getType(), (Instance)pf.getInstance()));
		con.init(codes);
		unitObj = con.getUnitObject();		
	}
	
	/**
	 * The first code goes at option index 0 and the second at index 1, so two additional units
	 * appear as separate options. When neither exists, a blank choice is added so the fields are
	 * cleared.
	 */
	protected void defineConditions(Instance in) {
		Choice ch = new Choice();
		
		String tmp = (String) Util.get(in, "unitCode");
		if (tmp != null && tmp.length() != 0) {
			Instance ui = findUnitByCode(tmp);
			ch.add("unitAdd.code", "Код доп. ед. изм.(№ 41а)", tmp, 0);
			ch.add("unitAdd.short", "Кр. наим.", Format.c(Util.get(ui, "short")), 0);
			// Code "000" also blanks unitAmount; this always uses index 0, even for the second
			// code.
			if ("000".equals(tmp))
				ch.add("unitAmount", "41", "", 0);
			condCodes.add(tmp);
		}
		tmp = (String) Util.get(in, "unitCode3");
		if (tmp != null && tmp.length() != 0) {
			Instance ui = findUnitByCode(tmp);
			ch.add("unitAdd.code", "Код доп. ед. изм.(№ 41а)", tmp, 1);
			ch.add("unitAdd.short", "Кр. наим.", Format.c(Util.get(ui, "short")), 1);
			if ("000".equals(tmp))
				ch.add("unitAmount", "41", "", 0);
			condCodes.add(tmp);
		}
		if (ch.getValues().size() > 0) {
			definition.addChoice(ch);
		} else {
			ch.add("unitAdd.code", "Код доп. ед. изм.(№ 41а)", "", 0);
			ch.add("unitAdd.short", "Кр. наим.", "", 0);
			ch.add("unitAmount", "41", "", 0);
			definition.addChoice(ch);
		}
	}
	
	
	/**
	 * Scans all units in a linear pass and returns the first one whose code equals the argument,
	 * or null when none matches.
	 */
	private Instance findUnitByCode(String code) {
		for (Instance u : unitObj.getAllUnit()) {
			String tmp = (String) Util.get(u, "code");
			if (tmp.equals(code)) {
				return u;
			}
		}
		return null;
	}
	
	/**
	 * Builds two choices: ch1 for specific-duty units and ch2 for excise units. Each unit gets its
	 * own option index.
	 */
	protected void defineCommands() {
		Form f = (Form) current.getSessionObject("_form");
		Instance decl = (Instance) Util.get(f.getInstance(), "declaration");
		boolean isDT = ((decl != null) && Util.instanceOf(decl, "DTDeclaration"));
		boolean isTD = ((decl != null) && Util.instanceOf(decl, "TDDeclaration"));
		boolean isEPI = ((decl != null) && Util.instanceOf(decl, "EpiDeclaration"));

		String tmp = "";
		Choice ch1 = new Choice();
		if (unitObj.getDutyUnit().size() > 0) {
			int i = 0;
			for (Instance u : unitObj.getDutyUnit()) {
				tmp = defineUnitShort(u);
				// Unit 238 is offered as code 214 with short name "КВт" instead of its own values.
				if ("238".equals(Util.get(u, "code"))) {
					ch1.add("unit.code", "Код наим. ед. изм.(спец.)", "214", i);
					ch1.add("unit.short", "Кр. наим. ед. изм.(спец.)", "КВт", i++);
					continue;
				}
				ch1.add("unit.code", "Код наим. ед. изм.(спец.)", Util.get(u, "code"), i);
				ch1.add("unit.short", "Кр. наим. ед. изм.(спец.)", tmp, i++);
				
				// Only for a DTDeclaration with unit 168 is a quantity pre-filled from the net
				// weight.
				if (isDT && "168".equals(Util.get(u, "code"))) {
					String specQuantity = defineSpecialQuantity();
					if (specQuantity.length() > 0) {
						// i has already been advanced by the i++ above, so i-1 targets the option
						// just added.
						ch1.add("quantity", "Кол-во (спец.)", specQuantity, i-1);
					}
				}
			}
		}
		Choice ch2 = new Choice();
		if (unitObj.getExciseUnit().size() > 0) {
			int i = 0;
			for (Instance u : unitObj.getExciseUnit()) {
				tmp = defineUnitShort(u);
				if ("238".equals(Util.get(u, "code"))) {
					ch2.add("unitExcise.code", "Код наим. ед. изм.(акциз)", "214", i);
					ch2.add("unitExcise.short", "Кр. наим. ед. изм.(акциз)", "КВт", i++);
					continue;
				}
				
				ch2.add("unitExcise.code", "Код наим. ед. изм.(акциз)", Util.get(u, "code"), i);
				ch2.add("unitExcise.short", "Кр. наим. ед. изм.(акциз)", tmp, i++);
			}
		}
		if (ch1.getValues().size() > 0) {
			definition.addChoice(ch1);
		} else {
			// With no duty units, code 168 "Т" is still offered for DT, TD and Epi declarations
			// when a matching subnomenclature payment row exists; otherwise the fields are
			// blanked.
			if ((isDT || isTD || isEPI) && findPaymentUnitCode(decl, "168")) {
				ch1.add("unit.code", "Код наим. ед. изм.(спец.)", "168", 0);
				ch1.add("unit.short", "Кр. наим. ед. изм.(спец.)", "Т", 0);

				String specQuantity = defineSpecialQuantity();
				ch1.add("quantity", "Кол-во (спец.)", specQuantity.length() > 0 ? specQuantity : "", 0);
				
			} else {
				ch1.add("unit.code", "Код ед. изм.(спец.)", "", 0);
				ch1.add("unit.short", "Кр. наим. ед. изм.(спец.)", "", 0);
				ch1.add("quantity", "Кол-во (спец.)", "", 0);
			}
			definition.addChoice(ch1);
		}
		if (ch2.getValues().size() > 0) {
			definition.addChoice(ch2);
		} else {
			ch2.add("unitExcise.code", "Код. ед. изм.(акциз)", "", 0);
			ch2.add("unitExcise.short", "Кр. наим. ед. изм.(акциз)", "", 0);
			
			ch2.add("exciseQuantity", "Кол-во (акциз)", "", 0);
			ch2.add("exciseCount", "Количество акцизных марок (№9)", "", 0);
			definition.addChoice(ch2);
		}
	}
	
	private String defineUnitShort(Instance u) {
		String tmp = "";
		tmp = Format.c(Util.get(u, "short"));
		return tmp;
	}
	
	/**
	 * Filters SpecialRequirementClassifier entries by example, with onDate and offDate both set to
	 * the global date and the selected nomenclature code. The query uses the "OnOffInsert" filter
	 * and a page size of 10.
	 */
	private void defineRequirements(Instance in) {
		TypeFactory fac = current.getTypeFactory();
		PredictableType ct = (PredictableType)fac.getType("SpecialRequirementClassifier");
		Instance curr = ct.newInstance();
		Date globalDate = Util.getGlobalDate(request);
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		Util.set(curr, Util.get(in, "code"), "nomenclatureCode");
		ct.setPageSize(10);
		PageableCollection<Instance> col = (PageableCollection<Instance>) ct.filterByExample("OnOffInsert", curr).getInstances();
		defineMessages(col);
	}
	
	/**
	 * The message is added only when at least one requirement exists; each entry is its name, then
	 * its requirement, then a blank line.
	 */
	private void defineMessages(Collection<Instance> col) {
		StringBuffer sb = new StringBuffer();
		sb.append("Спецальные требования к описанию товара (Графа 31)!\n"); 
		if (col.size() > 0) {
			for (Instance tmp : col) {
				String name = (String) Util.get(tmp, "name");
				String req = (String) Util.get(tmp, "requirement");
				sb.append(name + "\n");
				sb.append(req + "\n\n");
			}
			definition.addMessage(sb.toString());
		}
	}
	
	/**
	 * Without a "_nomenclature_" list, no script is added. The loop starts at 1, so element 0 is
	 * skipped: ["a","b","c"] yields tabIndexz[1]='b' and tabIndexz[2]='c', followed by the
	 * setTabIndexez call.
	 */
	private void defineScript(Context ctx) {
		@SuppressWarnings("unchecked")
		List<String> list = (List<String>) ctx.getSessionObject("_nomenclature_");
		if (list == null) {
			return;
		}
		StringBuffer buff = new StringBuffer();
		for (int i = 1; i < list.size(); i++) {
			buff.append("getTop().work.workInside.tabIndexz[" + i + "]='" + list.get(i) + "';");
		}
		buff.append("getTop().work.workInside.setTabIndexez();");
		definition.addRunBefore(buff.toString());
	}
	
	/**
	 * Counts PaymentsType/SubNomenclature/Nomenclature rows valid on the declaration date (or the
	 * current date when it has none). Rows must match the selected code and the unit code, have
	 * the same direction or no direction, and a paymentType other than 3. It returns true for a
	 * count above zero, and false after logging any SQLException.
	 */
	protected boolean findPaymentUnitCode(Instance dec,String unitCode){
		boolean res = false;
		
		String tmp = new StringBuilder()
								.append("select count(*) as totalC from PaymentsType AS pt INNER JOIN ")
								.append("SubNomenclature AS sub INNER JOIN ")
								.append("Nomenclature AS nom ON nom.code = sub.nomenclatureCode ON sub.paymentTypeCode = pt.code ")
								.append("where ").append(makeSubNomenclatureConditions())
								.toString();
		
		log.info("Searching unitCode in SubNomenclatures");
		log.info(tmp);
		
		long start = System.currentTimeMillis();
		Session session = (Session)request.getSession().getAttribute("hibernate_session");
		Connection con = null;
		try {
			con = session.connection();
			PreparedStatement ps = null;		
			ps = con.prepareStatement(tmp);
			
			Date currentDate = Util.get(dec, "declarationDate") == null ? Util.getCurrentDate() : (Date) Util.get(dec, "declarationDate");
			// onDate/offDate parameters for pt, sub and nom
			for (int i = 0; i < 6; i++) {
				// There are six dates because makeOnOff emits two placeholders for each of the
				// three prefixes pt, sub and nom.
				ps.setDate(i + 1, new java.sql.Date(currentDate.getTime()));
			}
			// Numbering resumes at 7, after the six date placeholders. The next three bindings
			// must keep the order nom.code, sub.unitCode, pt.direction from
			// makeSubNomenclatureConditions.
			int i=7;
			String code = (String) Util.get(getInstance(), "code");
			boolean direction =DefineDirection.isImport(dec.getType(), dec);
			
			ps.setString(i++,code );
			ps.setString(i++, unitCode);
			ps.setBoolean(i++, direction);
			ResultSet rs = ps.executeQuery();
			long end = System.currentTimeMillis();
			log.info("Call Payments : " + (end-start));
			
			if (rs.next() && rs.getInt(1) > 0){
				res = true;
			}
			
			if(rs != null)
				rs.close();
			if (ps != null) {
				ps.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			log.info("Невозможно выполнить SQL операцию.");
			return res;
		} finally {
        	// Runs on both the success and the SQLException paths, committing whenever the
        	// connection is still open.
        	try {
	        	if(con != null && !con.isClosed()){
	        		con.commit();
	        	} 
        	} catch (SQLException e) { e.printStackTrace();} 
		}
		return res;
	}
	
	/**
	 * Adds its three placeholders after the six date placeholders, in the order nom.code,
	 * sub.unitCode and direction; findPaymentUnitCode binds them by that position.
	 */
	protected String makeSubNomenclatureConditions() {
		StringBuffer s = new StringBuffer();
		s.append(makeOnOff(new String[] { "pt", "sub", "nom" }));
		s.append(" and ");
		s.append("nom.code=?");
		s.append(" and ");
		s.append("sub.unitCode=?");
		s.append(" and ");
		s.append("(pt.direction=? or pt.direction is null)");
		s.append(" and ");
		s.append("pt.paymentType <> 3");
		return s.toString();
	}
	
	/**
	 * Joins the clauses with " and " only between entries, so there is none at the end;
	 * {"pt","sub"} gives the pt clause, " and ", then the sub clause.
	 */
	protected String makeOnOff(String[] pr) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < pr.length; i++) {
			s.append(makeOnOff(pr[i]));
			if (pr.length-1 != i) {
				s.append(" and ");
			}
		}
		return s.toString();
	}
	
	private String makeOnOff(String prefix) {
		// A null offDate counts as open-ended, so a row stays valid from its onDate onward.
		return prefix + ".onDate<=? and (" + prefix + ".offDate>=? or " + prefix + ".offDate is null)";
	}
	
	/**
	 * Multiplies netWeight by 0.001 and returns "" when the weight is empty. Going through gr + ""
	 * uses Double.toString, which avoids the long binary expansion that new BigDecimal(double)
	 * would carry.
	 */
	private String defineSpecialQuantity() {
		Instance ware = ((Form)current.getSessionObject("_form")).getInstance(); 
		if (!Util.isEmptyOrNull(ware, "netWeight")) {
			Double gr = (Double) Util.get(ware, "netWeight");
			BigDecimal grTons = (new BigDecimal(gr + "")).multiply(new BigDecimal("0.001"));
			// Results below 0.1 keep four decimals and the rest keep two, both rounded half up:
			// 85.4 gives 0.0854, and 1234.567 gives 1.234567, which becomes 1.23.
			if (grTons.doubleValue() < 0.1) {
				grTons = grTons.setScale(4, BigDecimal.ROUND_HALF_UP);
			} else {
				grTons = grTons.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
				return Format.c(grTons.doubleValue());
		}
		return "";
	}
	
}
