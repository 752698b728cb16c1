/*
 * Fills in the default costs for each charge in the session "_form" collection, using its ware's
 * invoice value and the declaration's currency figures. Each charge either gets all its fields
 * written or gets one message naming the first missing input and is left unchanged. The messages
 * are stored under "_control_errors_".
 */
package com.torvaren.customs.transport.activity;

import com.torvaren.customs.activity.cargo.payments.Message;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class DefaultOutlay implements Activity {

	public void process(Context ctx,
						ActionMapping mapping, 
						HttpServletRequest request,
						HttpServletResponse response, 
						Parameters param)
			throws Exception {

		ctx.removeSessionObject("_control_errors_");
		CollectionForm form = (CollectionForm) ctx.getSessionObject("_form");
		Collection<Instance> col = form.getCollection();
		List<Message> er = new LinkedList<>();
		Iterator<Instance> i = col.iterator();
		while (i.hasNext()) {
			Instance ch = i.next();
			set(er, ch);
		}
		ctx.putSessionObject("_control_errors_", er);
	}

	/**
	 * Checks invoice, currency ratio, contract rate and USD rate in that order and returns at the
	 * first one that is missing, so no field is written unless all four are present. A ratio of
	 * zero is treated as missing because the rate is divided by it.
	 */
	public static void set(List<Message> er, Instance charge) {
		Instance ware = (Instance) Util.get(charge, "ware");
		Instance dec = (Instance) Util.get(ware, "declaration");
		Double invoice = (Double) Util.get(ware, "invoiceCost");
		if (invoice == null) {
			er.add(new Message(
					"Невозможно произвести расчет по умолчанию. В товаре № "
							+ Util.get(ware, "wareIndex") + " не заполнена Графа 42.",
					1));
			return;
		}
		Short ratio = (Short) Util.get(dec, "currencyRatio");
		if (ratio == null || ratio.shortValue() == 0) {
			er.add(new Message(
					"Невозможно произвести расчет по умолчанию. В ГТД не заполнена Графа (№ 23) количество валюты .",
					1));
			return;
		}
		Double rate = (Double) Util.get(dec, "currencyExchange.currency");
		if (rate == null) {
			er.add(new Message(
					"Невозможно произвести расчет по умолчанию. В ГТД не заполнена Графа (№ 23) курс валюты .",
					1));
			return;
		}
		// Building each BigDecimal from the value's string form keeps the printed decimal value
		// and not the exact binary expansion of the double.
		BigDecimal res = new BigDecimal("" + rate);
		res = MathUtil.divideAsIs(res, new BigDecimal("" + ratio));
		res = res.multiply(new BigDecimal("" + invoice));
		// Example: rate 90, ratio 1 and invoice 1000.5 give 90045.0, which rounds half up to a
		// whole-unit customCost of 90045.
		res = res.setScale(0, BigDecimal.ROUND_HALF_UP);

		BigDecimal customCost = res;
		Double curUSD = (Double) Util.get(dec, "currencyExchangeUSD.currency");
		if (curUSD == null || curUSD.doubleValue() == 0) {
			er.add(new Message(
					"Невозможно произвести расчет по умолчанию. В ГТД не заполнена Графа (Курс Доллара США)."
					, 1));
			return;
		}

		// Continuing the example, 90045 divided by a USD rate of 90 gives a statisticCost of
		// 1000.50.
		res = MathUtil.divide(res, new BigDecimal("" + curUSD), 2);
		// The estimate and the transport outlay are cleared so that a default run drops any
		// earlier distribution.
		Util.set(charge, null, "estimatedCost");
		Util.set(charge, new Double(customCost.doubleValue()), "customCost");
		// The "Old" copies hold the base values that OutlayUtil.definePartition adds each share
		// onto.
		Util.set(charge, new Double(customCost.doubleValue()), "customCostOld");

		// The detailed gross weight is preferred, and the plain gross weight is used only when the
		// detailed one is null.
		Object obj = Util.get(ware, "grossWeightDetailed");
		if (obj == null) {
			obj = Util.get(ware, "grossWeight");
		}

		Util.set(charge, obj, "grossWeight");
		Util.set(charge, null, "transportOutlay");
		Util.set(charge, new Double(res.doubleValue()), "statisticCost");
		Util.set(charge, new Double(res.doubleValue()), "statisticCostOld");
	}
}
