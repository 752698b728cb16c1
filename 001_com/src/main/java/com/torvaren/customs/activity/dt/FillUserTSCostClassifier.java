/*
 * Creates UserTSCostClassifier records from the declaration's wares over two requests. The first
 * pass builds an example record for each ware that has a nomenclature code and an assessed cost,
 * and queries it with the "Insert" filter. It stores a new record when nothing matches, and
 * otherwise remembers the ware's id, its position and the considerCountry flag in the session. A
 * later call with toSave takes those ids and that flag from the session, removes them, and creates
 * records for those wares without checking again.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

/**
 * Создание записей в классификаторе UserTSCostClassifier по товарам декларации.
 * Номера и идентификаторы товаров, уже имеющихся в классификаторе, сохраняются
 * в сессии; при повторном вызове с параметром toSave записи создаются и для них.
 * 
 */
public class FillUserTSCostClassifier implements Activity {
	
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		TypeFactory fac = ctx.getTypeFactory();
		// This is cleared on every call so the position list describes only the current run, and
		// it is set again only when matches are found.
		ctx.removeSessionObject("existingWareIndexes");
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Type wareType = form.getInstance().getType();

		boolean toSave = param.getParameterValue("toSave") != null ? true
				: false;
		boolean considerCountry = param
				.getParameterValue("considerCountry") != null ? true : false;
		Instance dec = (Instance) Util.get(form.getInstance(), "declaration");

		if (dec == null)
			return;
		@SuppressWarnings("unchecked")
		Collection<Instance> wares = (Collection<Instance>) Util.get(dec,
				"wares");
		if (wares == null)
			return;
		// Records are valid from the declaration date, or from today when that date is absent, up
		// to 2100-01-01.
		Date onDate = Util.get(dec, "declarationDate") != null ? (Date) Util
				.get(dec, "declarationDate")
				: Util.getCurrentDate();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		Date offDate = s.parse("2100-01-01");

		List<Long> ids = new ArrayList<Long>();

		Type type = fac.getType("UserTSCostClassifier");
		PredictableType ct = (PredictableType) type;
		ct.setPageSize(10);
		StringBuffer existingWareIndexes = new StringBuffer();

		@SuppressWarnings("unchecked")
		List<Long> existingWareIds = (List<Long>) ctx
				.getSessionObject("existingWareIds");
		// The ids and the flag are removed as soon as they are read, so they are used once; a
		// second toSave call finds nothing and returns.
		ctx.removeSessionObject("existingWareIds");

		// When no flag was stored, the country is included by default.
		Boolean considerCountryForce = ctx.getSessionObject("considerCountry") == null ? true
				: (Boolean) ctx.getSessionObject("considerCountry");
		ctx.removeSessionObject("considerCountry");

		if (toSave) {
			if (existingWareIds == null || existingWareIds.size() == 0)
				return;
			for (Long id : existingWareIds) {
				// Ids whose ware can no longer be loaded are skipped.
				Instance ware = wareType.getInstance(id);
				if (ware == null)
					continue;
				Instance ex = type.newInstance();
				Util.set(ex, Util.get(ware, "nomenclature.code"), "code");
				Util.set(ex, onDate, "onDate");
				Util.set(ex, offDate, "offDate");
				if (considerCountryForce) {
					Util.set(ex, Util.get(ware, "country.alpha2"),
							"countryAlpha2");
				} else {
					Util.set(ex, null, "countryAlpha2");
				}
				
				createRecord(ex, ware, considerCountryForce);
				
			}
			return;
		}

		// i counts every ware, including skipped ones, so a position is the ware's place in the
		// whole collection. For example, if wares 2 and 4 of four already exist, the text becomes
		// ", 2, 4".
		int i = 0;

		for (Instance ware : wares) {
			i++;

			String code = (String) Util.get(ware, "nomenclature.code");
			if (code == null || code.length() == 0) continue;
			
			Double cost = (Double) Util.get(ware, "corAssessedCost.cost");
			if (cost == null) continue;

			Instance ex = type.newInstance();
			Util.set(ex, code, "code");
			Util.set(ex, onDate, "onDate");
			Util.set(ex, offDate, "offDate");
			// Without considerCountry the example has a null country, so both the existence check
			// and the new record ignore the ware's country.
			if (considerCountry) {
				String country = (String) Util.get(ware, "country.alpha2");
				Util.set(ex, country, "countryAlpha2");
			} else {
				Util.set(ex, null, "countryAlpha2");
			}

			@SuppressWarnings("unchecked")
			PageableCollection<Instance> col = (PageableCollection<Instance>) ct
					.filterByExample("Insert", ex).getInstances();
			if (col == null || col.size() == 0) {
				createRecord(ex, ware, considerCountry);
			} else {
				ids.add(ware.id());
				existingWareIndexes.append(", " + i);
			}
		}

		// substring(2) removes the leading ", ", which turns ", 2, 4" into "2, 4".
		if (ids.size() > 0) {
			ctx.putSessionObject("existingWareIndexes", existingWareIndexes
					.substring(2));
			ctx.putSessionObject("existingWareIds", ids);
			ctx.putSessionObject("considerCountry", new Boolean(
					considerCountry));
		}
	}

	/**
	 * Fills the record's remaining fields from the ware's correction data: name, cost, currency,
	 * quantity and unit. It marks the record as non-system, adds the country code only when the
	 * country is considered, and stores the record. The caller must already have set the code,
	 * both dates and countryAlpha2.
	 */
	private void createRecord(Instance newIn, Instance ware, boolean considerCountry){
		Util.set(newIn, Boolean.FALSE, "isSystem");

		if (considerCountry) {
			Util.set(newIn, Util.get(ware, "country.code"), "countryCode");
		}
		
		Util.set(newIn, Util.get(ware, "description"), "name");
		Util.set(newIn, Util.get(ware, "corAssessedCost.cost"), "cost");
		Util.set(newIn, Util.get(ware, "corCurrency.code"),
				"currencyCode");
		Util.set(newIn, Util.get(ware, "corCurrency.alpha3"),
				"currencyAlpha3");
		Util.set(newIn, Util.get(ware, "corAssessedQuantity"),
				"goodsQuantity");
		Util
				.set(newIn, Util.get(ware, "corUnit.code"),
						"unitCode");
		Util
				.set(newIn, Util.get(ware, "corUnit.short"),
						"unitShort");

		newIn.store();
	}
	
}
