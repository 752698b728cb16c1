/*
 * Builds a list of tab-index strings for the nomenclature-dependent fields of the ware form and
 * stores it in the session under "_nomenclature_". process skips three ware types and otherwise
 * calls set. set picks an effective date and looks up the nomenclature record valid on that date
 * by code. When exactly one record matches, the list is derived from its unit codes and from the
 * duty and excise units that TariffControl reports. Otherwise the full default list is stored.
 * Entries are positional: the code first, then pairs of tab indexes, with "0" wherever a field is
 * switched off.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.common.payments.DefineDirection;
import com.torvaren.customs.tariff.control.TariffControl;
import com.torvaren.customs.tariff.control.UnitsObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

/**
 * The helpers are static and take all their inputs as parameters or from the context session, so
 * they can be called without an instance of this activity.
 */
public class DTNomenclatureControl implements Activity, PaymentConstants {
	
	/**
	 * 	Сохранить список с табиндексами
	 */
	public void process(Context ctx, 
						ActionMapping mapping, 
						HttpServletRequest request, 
						HttpServletResponse response, 
						Parameters param) throws Exception {
		// The current form is taken from the context session under "_form"; its instance is the
		// ware being edited.
		Form form = (Form) ctx.getSessionObject("_form");
		
		// For these three ware types no list is built, and whatever "_nomenclature_" already holds
		// in the session stays as it is.
		if (!(
			Util.instanceOf(form.getInstance(), "DTUtilizationWare") || 
			Util.instanceOf(form.getInstance(), "DTUSWare") ||
			Util.instanceOf(form.getInstance(), "EpiDefaultedWareConsignment")
		)) {
			set(ctx, request);
		}
	}
	
	
	public static void set(Context ctx, HttpServletRequest request) throws UJSException {
		List<String> tabs = (List<String>) ctx.getSessionObject("_nomenclature_");
		Date globalDate = null;
		
		Form form = (Form) ctx.getSessionObject("_form");
		Type type = form.getType();	
		Instance ware = form.getInstance();
		
		// The date is chosen in this order: an STWare's own liabilityDate if it is filled;
		// otherwise, for any other ware, applyRateDate of the session's "global_instance"; and
		// finally Util.getGlobalDate when the earlier steps gave null.
		if (Util.instanceOf(ware, "STWare")) {
			if (!Util.isEmptyOrNull(ware, "liabilityDate")) globalDate = (Date) Util.get(ware, "liabilityDate");
		} else {
			Instance dec = (Instance) request.getSession().getAttribute("global_instance");
		
			if (dec != null) globalDate = (Date) Util.get(dec, "applyRateDate");
		}			
		
		if (globalDate == null) globalDate = Util.getGlobalDate(request);
		
		String code = (String) Util.get(ware, "nomenclature.code");
		
		tabs = new ArrayList<String>();
		
		// A ware without a nomenclature code gets the default list, whose first entry is then
		// null.
		if (code == null) {
			setDefaultSettings(ctx, form, tabs, code);
			return;
		}
		
		// A blank instance of the nomenclature attribute's basis type serves as a query example;
		// giving onDate and offDate the same date asks for the record in force on that day.
		ComponentAttribute attr = (ComponentAttribute) type.getAttribute("nomenclature");
		Instance curr = attr.getBasisType().newInstance();
		
		Util.set(curr, code, "code");
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		
		PageableCollection<Instance> col = (PageableCollection<Instance>) (Object) getCollection(curr);
		
		// The lookup must return exactly one record. For example, one match yields computed tabs,
		// while zero or two matches fall back to the defaults.
		if (col.size() != 0 && col.size() <= 1) {
			Instance in = col.iterator().next();
			UnitsObject uo = defineTariffControl(ctx, request, in);
			
			setTabs(ctx, uo, in, code);
		} else {
			setDefaultSettings(ctx, form, tabs, code);
		}
	}
	
	/**
	 * The calls run in this order so that each field keeps a fixed position: index 0 is the code,
	 * 1–2 are unitAmount and unitAdd.code, 3–4 are quantity and unit.code, 5–6 are exciseQuantity
	 * and unitExcise.code, and index 7 is exciseCount, which is added only for STWare.
	 */
	public static void setTabs(Context ctx, UnitsObject uo, Instance nom, String code)  {
		List<String> tabs = new ArrayList<String>();
		Form form = (Form) ctx.getSessionObject("_form");
		
		tabs.add(code);
		
		defineConditions(tabs, form, nom);
		defineCommands(uo, tabs, form);
		defineCommandsII(uo, tabs, form);
		
		ctx.putSessionObject("_nomenclature_", tabs);	
	}
	
	private static UnitsObject defineTariffControl(Context current, HttpServletRequest request, Instance in) throws UJSException {
		// The declaration comes from the parent context's form. It is used only to tell
		// TariffControl whether the direction is import.
		Form pf = (Form) current.getParent().getSessionObject("_form");
		Instance decl = pf.getInstance();
		List<String> codes = new ArrayList<String>();
		
		// Non-empty unitCode and unitCode3 are passed to TariffControl.init, in that order. An
		// empty list is possible when both are blank.
		String tmp = (String) Util.get(in, "unitCode");
		
		if (tmp != null && tmp.length() != 0) codes.add(tmp);
		
		tmp = (String) Util.get(in, "unitCode3");
		
		if (tmp != null && tmp.length() != 0) codes.add(tmp);
		
		// The effective date is chosen by the same rule as in set.
		Date globalDate = null;
		Form form = (Form) current.getSessionObject("_form");	
		Instance ware = form.getInstance();
		
		if (Util.instanceOf(ware, "STWare")) {
			if (!Util.isEmptyOrNull(ware, "liabilityDate")) globalDate = (Date)Util.get(ware, "liabilityDate");
		} else {
			Instance dec = (Instance) request.getSession().getAttribute("global_instance");
		
			if (dec != null) globalDate = (Date) Util.get(dec, "applyRateDate");
		}	
		
		if (globalDate == null) globalDate = Util.getGlobalDate(request);
		
		// TariffControl gets the Hibernate session stored on the HTTP session under
		// "hibernate_session".
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		String nomCode = (String)Util.get(in, "code");
		
		TariffControl con = new TariffControl(session, current.getTypeFactory(), nomCode,
				globalDate, DefineDirection.isImport(decl.getType(), decl));		
		
		con.init(codes);
				
		return con.getUnitObject();
	}
	
	/**
	 * unitAmount and unitAdd.code are enabled when unitCode is non-empty and not "000". If
	 * unitCode fails that test, unitCode3 is checked the same way. For example, unitCode "000"
	 * with unitCode3 "166" still enables both fields.
	 */
	protected static void defineConditions(List<String> tabs, Form form, Instance in) {
		String tmp = (String)Util.get(in, "unitCode");
		
		if (tmp != null && tmp.length() != 0 && !tmp.equals("000")) {
			tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAmount", "tabindex"));
			tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAdd.code", "tabindex"));
		} else {
			tmp = (String)Util.get(in, "unitCode3");
			
			if (tmp != null && tmp.length() != 0 && !tmp.equals("000")) {
				tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAmount", "tabindex"));
				tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAdd.code", "tabindex"));
			} else {
				tabs.add("0");
				tabs.add("0");
			}
		}
	}
	
	protected static void defineCommands(UnitsObject uo, List<String> tabs, Form form) {
		// quantity and unit.code are enabled only when the tariff reports at least one duty unit.
		if (uo.getDutyUnit().size() > 0) {
			tabs.add(Util.getFirstValueOfMeta(form.getType(), "quantity", "tabindex"));
			tabs.add(Util.getFirstValueOfMeta(form.getType(), "unit.code", "tabindex"));
		} else {
			tabs.add("0");
			tabs.add("0");	
		}
	}
	
	protected static void defineCommandsII(UnitsObject uo, List<String> tabs, Form form) {
		// Excise fields follow the excise units. For an STWare this method also writes the excise
		// sign and the excise nomenclature code on the instance, so it changes data as well as the
		// list.
		if (uo.getExciseUnit().size() > 0) {
			tabs.add(Util.getFirstValueOfMeta(form.getType(), "exciseQuantity", "tabindex"));
			tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitExcise.code", "tabindex"));	
			
			Instance ware = form.getInstance();
			Instance decl = (Instance) Util.get(ware, "declaration");
			
			if (Util.instanceOf(ware, "STWare")) {
				tabs.add(Util.getFirstValueOfMeta(form.getType(), "exciseCount", "tabindex"));
				Util.set(ware, true, "signOfExciseGoods");
				Util.set(ware, Util.get(ware, "nomenclature.code"), "nomenclatureExciseGoods");
				
				// dateOfExciseGoods takes the ware's liabilityDate, or the declaration's
				// declarationDate when liabilityDate is empty.
				if (!Util.isEmptyOrNull(ware, "liabilityDate")) {
					Util.set(ware, Util.get(ware, "liabilityDate"), "dateOfExciseGoods");
				} else {
					Util.set(ware, Util.get(decl, "declarationDate"), "dateOfExciseGoods");
				}
			}
		} else {
			tabs.add("0");
			tabs.add("0");
			
			Instance ware = form.getInstance();
			Instance decl = (Instance) Util.get(ware, "declaration");
			
			// With no excise units, an STWare gets a third "0" for exciseCount, its excise sign is
			// cleared, and its excise nomenclature code is set to null. dateOfExciseGoods is still
			// filled by the same rule as above.
			if (Util.instanceOf(ware, "STWare")) {
				tabs.add("0");
				Util.set(ware, false, "signOfExciseGoods");
				Util.set(ware, null, "nomenclatureExciseGoods");
				
				if (!Util.isEmptyOrNull(ware, "liabilityDate")) {
					Util.set(ware, Util.get(ware, "liabilityDate"), "dateOfExciseGoods");
				} else {
					Util.set(ware, Util.get(decl, "declarationDate"), "dateOfExciseGoods");
				}
			}
		}
	}
	
	/**
	 * Every field gets its real tab index whatever the ware type, so this list always has eight
	 * entries. The caller passes in the list, and this method publishes it to the session.
	 */
	public static void setDefaultSettings(Context ctx, Form form, List<String> tabs, String code) {
		tabs.add(code);
		tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAmount", "tabindex"));
		tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitAdd.code", "tabindex"));
		tabs.add(Util.getFirstValueOfMeta(form.getType(), "quantity", "tabindex"));
		tabs.add(Util.getFirstValueOfMeta(form.getType(), "unit.code", "tabindex"));
		tabs.add(Util.getFirstValueOfMeta(form.getType(), "exciseQuantity", "tabindex"));
		tabs.add(Util.getFirstValueOfMeta(form.getType(), "unitExcise.code", "tabindex"));
		tabs.add(Util.getFirstValueOfMeta(form.getType(), "exciseCount", "tabindex"));
		ctx.putSessionObject("_nomenclature_", tabs);
	}
	
	protected static Collection<Instance> getCollection(Instance curr) {
		PredictableType ct = (PredictableType) curr.getType();
		
		// The page size is set on the type object before filtering, so the result holds pages of
		// ten.
		ct.setPageSize(10);  
		
		return ct.filterByExample("OnOffEquals", curr).getInstances();   
	} 
}
