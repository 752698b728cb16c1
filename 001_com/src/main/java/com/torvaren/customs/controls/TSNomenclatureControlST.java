/*
 * Narrows the nomenclature control for codes shorter than ten characters. It finds ware records
 * whose code matches the entered one on a single date and, when more than one turns up, offers
 * each distinct additional unit code with its short name as a choice. The date is the session
 * form's liabilityDate, or the request's global date when that is empty. Other cases fall back to
 * the parent.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class TSNomenclatureControlST extends TSNomenclatureControl {
	
	protected void defineConditions(Instance in) {
		
		String nomenclature = (String) Util.get(in, "code");
		
		if (nomenclature.length() < 10) {
			defineConditionsShortCode(in);
		} else {
			super.defineConditions(in);
		}
		
	}

	private void defineConditionsShortCode(Instance in) {
		
		Collection<Instance> col = getWaresByCode(in);
		
		// Zero or one match leaves nothing to choose, so the parent's conditions apply.
		if (col.size() > 1) {
			
			Choice ch = new Choice();
			int i = 0;
			HashSet<String> hsUnitCodes = new HashSet<String>();
			
			for (Instance inst: col) {
				
				// Only ten-character codes contribute units.
				if (Util.get(inst, "code") == null || ((String) Util.get(inst, "code")).length() != 10) {
					continue;
				}
				
				String tmp = Util.get(inst, "unitCode") == null ? "" : (String) Util.get(inst, "unitCode"); 
				
				// unitCode and unitCode3 share the set, so each code gets one index; wares with
				// (X, Y) and (Y, empty) give options 0 = X and 1 = Y.
				if (!"".equals(tmp) && hsUnitCodes.add(tmp)) {
					ch.add("unitAdd.code", "Код доп. ед. изм.(№ 41а)", tmp, i);
					ch.add("unitAdd.short", "Кр. наим.", getUnitShort(tmp), i);
					// Code 000 also gets an empty unitAmount entry at the same index.
					if ("000".equals(tmp)) {
						ch.add("unitAmount", "41", "", i);
					}
					i++;
				}
				
				String tmp3 = Util.get(inst, "unitCode3") == null ? "" : (String) Util.get(inst, "unitCode3");
				
				if (!"".equals(tmp3) && hsUnitCodes.add(tmp3)) {
					ch.add("unitAdd.code", "Код доп. ед. изм.(№ 41а)", tmp3, i);
					ch.add("unitAdd.short", "Кр. наим.", getUnitShort(tmp3), i);
					if ("000".equals(tmp3)) {
						ch.add("unitAmount", "41", "", i);
					}
					i++;					
				}
				
				// A ware with neither code marks the set, producing one blank option after all
				// coded ones.
				if ("".equals(tmp) && "".equals(tmp3)) {
					hsUnitCodes.add("");
				}
			}
			
			if (hsUnitCodes.contains("")) {
				ch.add("unitAdd.code", "Код доп. ед. изм.(№ 41а)", "", i);
				ch.add("unitAdd.short", "Кр. наим.", "", i);
				i++;
			}
			
			definition.addChoice(ch);
		} else {
			
			super.defineConditions(in);
			
		}
		
	}
	
	/**
	 * The example carries the code and the same date as both onDate and offDate, and is filtered
	 * with OnOff after the type's page size is set to 60.
	 */
	private Collection<Instance> getWaresByCode(Instance in) {
		Instance ware = ((Form) current.getSessionObject("_form")).getInstance();
		String nomenclature = (String) Util.get(in, "code");
		Instance curr = in.getType().newInstance();
		Util.set(curr, nomenclature, "code");
		if (!Util.isEmptyOrNull(ware, "liabilityDate")) {
			Date liabilityDate = (Date) Util.get(ware, "liabilityDate");
			Util.set(curr, liabilityDate, "onDate");
			Util.set(curr, liabilityDate, "offDate");
		} else {
			Date globalDate = Util.getGlobalDate(request);
			Util.set(curr, globalDate, "onDate");
			Util.set(curr, globalDate, "offDate");
		}
		PredictableType ct = (PredictableType) curr.getType();
		ct.setPageSize(60);
		return ct.filterByExample("OnOff", curr).getInstances();
	}
	
	/**
	 * Gives the short name only when exactly one UnitClassifier row matches; otherwise, or if that
	 * name is null, an empty string.
	 */
	private String getUnitShort(String code) {
		Instance ware = ((Form) current.getSessionObject("_form")).getInstance();
		TypeFactory fac = current.getTypeFactory();
		PredictableType type = (PredictableType) fac.getType("UnitClassifier");
		Instance ex = type.newInstance();
		if (!Util.isEmptyOrNull(ware, "liabilityDate")) {
			Date liabilityDate = (Date) Util.get(ware, "liabilityDate");
			Util.set(ex, liabilityDate, "onDate");
			Util.set(ex, liabilityDate, "offDate");
		} else {
			Date globalDate = Util.getGlobalDate(request);
			Util.set(ex, globalDate, "onDate");
			Util.set(ex, globalDate, "offDate");
		}
		Util.set(ex, code, "code");
		Util.set(ex, null, "short");
		Collection<Instance> colUnits = type.filterByExample("OnOff", ex).getInstances();
		if (colUnits.size() == 1) {
			String unitShort = (String) Util.get(colUnits.iterator().next(), "short");
			return unitShort == null ? "" : unitShort;
		} else {
			return "";
		}
	}
	
}
