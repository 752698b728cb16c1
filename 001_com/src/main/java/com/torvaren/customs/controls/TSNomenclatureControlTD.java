/*
 * Specialises the nomenclature control for codes of six to nine characters, leaving other lengths
 * to the parent in each overridden step. For such codes it offers the distinct additional unit
 * codes of matching ten-character wares and loads the unit object from a short-code tariff
 * control. It turns that object's first three units into special, excise and due unit choices, and
 * builds a prefix-based SQL condition for sub-nomenclatures. Lookups use the request's global
 * date. defineComandsTDShort reads unitObj, which defineTariffControlShortCode assigns, so for
 * short codes the tariff step must run before the commands step.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.common.payments.DefineDirection;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.dbserver.ServerDB;
import com.torvaren.customs.tariff.control.TariffControl;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

public class TSNomenclatureControlTD extends TSNomenclatureControl {
	
	protected void defineConditions(Instance in) {
		
		String nomenclature = (String) Util.get(in, "code");
		
		// Both bounds matter: a 5-character code goes to the parent, as does a 10-character one.
		if (nomenclature.length() < 10 && nomenclature.length() >= 6) {
			defineConditionsShortCode(in);
		} else {
			super.defineConditions(in);
		}
		
	}
	
	public void defineConditionsShortCode(Instance in) {
		
		Collection<Instance> col = getWaresByCode(in);
		
		if (col.size() > 1) {
			
			Choice ch = new Choice();
			HashSet<String> hsUnitCodes = new HashSet<String>();
			
			// Unit codes are collected first and options emitted afterwards, so the blank option,
			// if any, takes index 0.
			for (Instance inst: col) {
				
				if (Util.get(inst, "code") == null || ((String) Util.get(inst, "code")).length() != 10) {
					continue;
				}
				
				String tmp = Util.get(inst, "unitCode") == null ? "" : (String) Util.get(inst, "unitCode"); 
				String tmp3 = Util.get(inst, "unitCode3") == null ? "" : (String) Util.get(inst, "unitCode3");
				// A ware with neither unit code adds the empty entry that later becomes the blank
				// option.
				if ("".equals(tmp) && "".equals(tmp3)) {
					hsUnitCodes.add("");
				}
				if (!"".equals(tmp)) {
					hsUnitCodes.add(tmp);
				}
				if (!"".equals(tmp3)) {
					hsUnitCodes.add(tmp3);
				}
				
			}
			
			int i = 0;
			
			if (hsUnitCodes.contains("")) {
				ch.add("unitAdd.code", "Код доп. ед. изм.(№ 41а)", "", i);
				ch.add("unitAdd.short", "Кр. наим.", "", i);
				i++;
			}
			
			// Non-empty codes follow HashSet iteration order, so their indexes are not tied to the
			// order of the wares.
			for (String unit: hsUnitCodes) {
				if ("".equals(unit)) {
					continue;
				}
				ch.add("unitAdd.code", "Код доп. ед. изм.(№ 41а)", unit, i);
				ch.add("unitAdd.short", "Кр. наим.", getUnitShort(unit), i);
				// Code 000 also gets an empty unitAmount entry under the same index.
				if ("000".equals(unit)) {
					ch.add("unitAmount", "41", "", i);
				}
				i++;
			}
			
			definition.addChoice(ch);
		} else {
			
			super.defineConditions(in);
			
		}
		
	}	
	
	
	protected void defineTariffControl() throws UJSException {
		Instance in = getInstance();

		String nomenclature = (String) Util.get(in, "code");
		
		if (nomenclature.length() < 10 && nomenclature.length() >= 6) {
			defineTariffControlShortCode();
		} else {
			super.defineTariffControl();
		}		
	}	
	
	/**
	 * Builds a TariffControl for the short code on the global date, with the direction taken from
	 * the parent form's type and instance, and keeps its unit object for defineComandsTDShort.
	 */
	private void defineTariffControlShortCode() throws UJSException {
		Form pf = ((Form) current.getParent().getSessionObject("_form"));
		Instance in = getInstance();
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		String nomCode = (String) Util.get(in, "code");
		TariffControl con = new TariffControl(session, current.getTypeFactory(), nomCode, Util.getGlobalDate(request),
			DefineDirection.isImport(pf.getType(), pf.getInstance()));
		con.initTDShort(new ArrayList<String>());
		unitObj = con.getUnitObject();
	}
	
	protected void defineCommands() {
		Instance in = getInstance();
		
		String nomenclature = (String) Util.get(in, "code");
		
		if (nomenclature.length() < 10 && nomenclature.length() >= 6) {
			defineComandsTDShort();
		} else {
			super.defineCommands();
		}		
	}	
	
	private void defineComandsTDShort() {
		Form f = (Form) current.getSessionObject("_form");
		Instance in = f.getInstance();
		// For EpiDefaultedWare the declaration is reached through its wareConsignment; other
		// instances hold it directly.
		Instance decl;
		if (Util.instanceOf(in, "EpiDefaultedWare")) {
			Instance wareConsignment = (Instance) Util.get(in, "wareConsignment");
			decl = (Instance) Util.get(wareConsignment, "declaration");
		} else {
			decl = (Instance) Util.get(in, "declaration");
		}
		String tmp = "";
		Choice ch1 = new Choice();
		// The first, second and third units feed the special, excise and due choices; fewer units
		// leave the later choices empty for the fallbacks below.
		List<Instance> allUnits = unitObj.getAllUnit();
		if (allUnits.size() > 0) {
			Instance u = allUnits.get(0);
			tmp = Format.c(Util.get(u, "short"));
			// Unit code 238 is offered as code 214 with short name КВт instead of its own values.
			if ("238".equals(Util.get(u, "code"))) {
				ch1.add("unit.code", "Код наим. ед. изм.(спец.)", "214", 0);
				ch1.add("unit.short", "Кр. наим. ед. изм.(спец.)", "КВт", 0);
			} else {
				ch1.add("unit.code", "Код наим. ед. изм.(спец.)", Util.get(u, "code"), 0);
				ch1.add("unit.short", "Кр. наим. ед. изм.(спец.)", tmp, 0);
			}
		}
		
		Choice ch2 = new Choice();
		if (allUnits.size() > 1) {
			Instance u = allUnits.get(1);
			tmp = Format.c(Util.get(u, "short"));
			if ("238".equals(Util.get(u, "code"))) {
				ch2.add("unitExcise.code", "Код наим. ед. изм.(акциз)", "214", 0);
				ch2.add("unitExcise.short", "Кр. наим. ед. изм.(акциз)", "КВт", 0);
			} else {
				ch2.add("unitExcise.code", "Код наим. ед. изм.(акциз)", Util.get(u, "code"), 0);
				ch2.add("unitExcise.short", "Кр. наим. ед. изм.(акциз)", tmp, 0);
			}
		}		
		
		Choice ch3 = new Choice();
		if (allUnits.size() > 2) {
			Instance u = allUnits.get(2);
			tmp = Format.c(Util.get(u, "short"));
			if ("238".equals(Util.get(u, "code"))) {
				ch3.add("unitDue.code", "Код наим. ед. изм.(акциз)", "214", 0);
				ch3.add("unitDue.short", "Кр. наим. ед. изм.(акциз)", "КВт", 0);
			} else {
				ch3.add("unitDue.code", "Код наим. ед. изм.(акциз)", Util.get(u, "code"), 0);
				ch3.add("unitDue.short", "Кр. наим. ед. изм.(акциз)", tmp, 0);
			}
		}		
		
		
		// An empty special choice falls back to 168/Т when findPaymentUnitCode finds that code on
		// the declaration, otherwise to blank unit fields; both fallbacks add an empty quantity.
		if (ch1.getValues().size() > 0) {
			definition.addChoice(ch1);
		} else {
			if (findPaymentUnitCode(decl, "168")) {
				ch1.add("unit.code", "Код наим. ед. изм.(спец.)", "168", 0);
				ch1.add("unit.short", "Кр. наим. ед. изм.(спец.)", "Т", 0);
				ch1.add("quantity", "Кол-во (спец.)", "", 0);				
			} else {
				ch1.add("unit.code", "Код ед. изм.(спец.)", "", 0);
				ch1.add("unit.short", "Кр. наим. ед. изм.(спец.)", "", 0);
				ch1.add("quantity", "Кол-во (спец.)", "", 0);				
			}
			definition.addChoice(ch1);
		}
		
		// Without a second unit the excise fields and quantity are offered blank, and the same
		// holds for the due fields below.
		if (ch2.getValues().size() > 0) {
			definition.addChoice(ch2);
		} else {
			ch2.add("unitExcise.code", "Код. ед. изм.(акциз)", "", 0);
			ch2.add("unitExcise.short", "Кр. наим. ед. изм.(акциз)", "", 0);
			ch2.add("exciseQuantity", "Кол-во (акциз)", "", 0);
			definition.addChoice(ch2);
		}
		
		if (ch3.getValues().size() > 0) {
			definition.addChoice(ch3);
		} else {
			ch3.add("unitDue.code", "Код. ед. изм.(акциз)", "", 0);
			ch3.add("unitDue.short", "Кр. наим. ед. изм.(акциз)", "", 0);
			ch3.add("dueQuantity", "Кол-во (акциз)", "", 0);
			definition.addChoice(ch3);
		}
		
	}
	
	/**
	 * The lookup date is the request's global date, used as both onDate and offDate; the type's
	 * page size is set to 60 before filtering with OnOff.
	 */
	private Collection<Instance> getWaresByCode(Instance in) {
		String nomenclature = (String) Util.get(in, "code");
		Instance curr = in.getType().newInstance();
		Util.set(curr, nomenclature, "code");
		Date globalDate = Util.getGlobalDate(request);
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		PredictableType ct = (PredictableType) curr.getType();
		ct.setPageSize(60);
		return ct.filterByExample("OnOff", curr).getInstances();
	}
	
	/**
	 * Returns the short name only when exactly one UnitClassifier row matches the code on the
	 * global date; otherwise, or when that name is null, an empty string.
	 */
	private String getUnitShort(String code) {
		TypeFactory fac = current.getTypeFactory();
		Date globalDate = Util.getGlobalDate(request);
		PredictableType type = (PredictableType) fac.getType("UnitClassifier");
		Instance ex = type.newInstance();
		Util.set(ex, code, "code");
		Util.set(ex, null, "short");
		Util.set(ex, globalDate, "onDate");
		Util.set(ex, globalDate, "offDate");
		
		Collection<Instance> colUnits = type.filterByExample("OnOff", ex).getInstances();
		if (colUnits.size() == 1) {
			String unitShort = (String) Util.get(colUnits.iterator().next(), "short");
			return unitShort == null ? "" : unitShort;
		} else {
			return "";
		}
	}

	@Override
	protected void defineDefault() {
		super.defineDefault();
		
		Choice ch = new Choice();
		
		ch.add("unitDue.code", "Код. ед. изм.(акциз)", "", 0);
		ch.add("unitDue.short", "Кр. наим. ед. изм.(акциз)", "", 0);
		ch.add("dueQuantity", "Кол-во (акциз)", "", 0);

		definition.addChoice(ch);		
	}
	
	protected String makeSubNomenclatureConditions() {
		Instance in = getInstance();
		
		String nomenclature = (String) Util.get(in, "code");
		
		// Only lengths of exactly 10 or under 6 are delegated; every other length builds the
		// prefix condition below.
		if (nomenclature.length() == 10 || nomenclature.length() < 6) {
			return super.makeSubNomenclatureConditions();
		}
		
		// The condition has three ? placeholders, in order: the code prefix, the unit code and the
		// direction. For code 123456 the prefix test compares the first 6 characters of a
		// 10-character sub.nomenclatureCode with the bound value.
		StringBuffer s = new StringBuffer();
		s.append(makeOnOff(new String[]{"pt", "sub", "nom"})).append(" and ");
		s.append(ServerDB.getLength("sub.nomenclatureCode")).append("=10 and ")
		.append(ServerDB.getSubstring("sub.nomenclatureCode", "1", nomenclature.length() + "")).append("=?")
		.append(" and ");
		s.append("sub.unitCode=?").append(" and ");
		s.append("(pt.direction=? or pt.direction is null)").append(" and ");
		s.append("pt.paymentType <> 3");
		return s.toString();
	}	
}
