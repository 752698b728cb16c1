/*
 * Refreshes a declaration's USD and EUR rates for its default currency date and recomputes its
 * costs. When both rates are found, they are stored on the declaration and customCost is
 * recomputed for every individualWaybill and wares row through CumputeCustomCost.compute. The
 * declaration's customCost then becomes the sum of the waybill costs only, and the client is told
 * to reload. If either rate is missing, both rate fields are blanked in the response with a
 * not-found message and nothing is stored.
 */
package com.torvaren.customs.controls.ec;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class RecomputeCostsByDate implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance dec = form.getInstance();

		Date date = CurrencyUtil.getDefaultCurrencyDate(dec);

		// 840 and 978 are the ISO 4217 numeric codes for the US dollar and the euro.
		Instance usd = findExt(ctx, "840", date);
		Double curUSD = (Double) Util.get(usd, "currency");

		Instance euro = findExt(ctx, "978", date);
		Double curEUR = (Double) Util.get(euro, "currency");

		Choice ch = new Choice();
		if ((curUSD != null) && (curEUR != null)) {
			Util.set(dec, curUSD, "currencyExchangeUSD.currency");
			Util.set(dec, curEUR, "currencyExchangeEUR.currency");
			dec.store();
			CollectionForm individualWaybills = form.getCollection("individualWaybill");
			BigDecimal res = BigDecimal.ZERO;

			// init restarts the rows and each next moves the collection form onto one row, so
			// passing the collection itself makes compute work on that row.
			individualWaybills.init();
			Instance individualWaybill;
			while (individualWaybills.hasNext()) {
				individualWaybills.next();
				CumputeCustomCost.compute(ctx, individualWaybills);
				individualWaybill = individualWaybills.getInstance();
				// A row that compute skipped for lack of a rate or invoice still adds its earlier
				// customCost to the total.
				res = res.add(Util.getBigDecimal(individualWaybill, "customCost"));
			}
			CollectionForm wares = form.getCollection("wares");
			wares.init();
			while (wares.hasNext()) {
				wares.next();
				CumputeCustomCost.compute(ctx, wares);
			}

			Util.set(dec, res.doubleValue(), "customCost");
			dec.store();

			ch.add("currencyExchangeUSD.currency", "", curUSD, 0);
			ch.add("currencyExchangeEUR.currency", "", curEUR, 0);
			def.addChoice(ch);
			def.addRunAfter("getTop().work.workInside.location.reload(true)");
			def.addMessage("Были изменены курсы валют, пересчитаны таможенные и статистические стоимости!");
		} else {
			// Only the response is blanked; the rates stored on the declaration keep their values.
			ch.add("currencyExchangeUSD.currency", "", "", 0);
			ch.add("currencyExchangeEUR.currency", "", "", 0);
			def.addChoice(ch);
			def.addMessage("Не найдены курсы валют на дату декларации!");
		}
		return def;
	}

	/**
	 * Matches by example on the code, with onDate and offDate both set to the date, under the
	 * OnOff filter; returns null unless exactly one classifier entry matches.
	 */
	private static Instance findExt(Context ctx, String alpha3, Date date) throws Exception {
		Type curr = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
		Instance ins = curr.newInstance();
		Util.set(ins, alpha3, "code");
		Util.set(ins, date, "onDate");
		Util.set(ins, date, "offDate");
		Collection<Instance> col = ((PredictableType) curr).filterByExample("OnOff", ins).getInstances();
		if (col.size() == 1) {
			return (Instance) col.iterator().next();
		}
		return null;
	}
}
