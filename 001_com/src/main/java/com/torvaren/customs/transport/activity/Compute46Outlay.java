/*
 * Spreads the shared transport outlay entered on the "data" form over the goods of the "_form"
 * collection in proportion to their gross weight, and writes each share and a USD statistical cost
 * back to the goods. Each failed check adds a message and ends the run. Any messages gathered are
 * stored under "_control_errors_" for the page to show.
 */
package com.torvaren.customs.transport.activity;

import com.torvaren.customs.activity.cargo.payments.Message;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Compute46Outlay implements Activity {

	public Compute46Outlay() {
	}

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		// Clears the previous run's messages so that only this run's messages are shown.
		ctx.removeSessionObject("_control_errors_");

		List<Message> er = new LinkedList<>();

		Form ch = (Form) ctx.getSessionObject("data");

		// The product of the two fields, rounded to a whole number, is used here only to check
		// that both fields are set.
		BigDecimal common = OutlayUtil.defineCommonOutlay(ch.getInstance(),
				"commonOutlay46", "currencyExchange46.currency");
		// A null result means that the outlay, the rate or both are missing, and each missing
		// field gets its own message.
		if (common == null) {
			Double c = (Double) Util.get(ch.getInstance(), "commonOutlay46");
			Double r = (Double) Util.get(ch.getInstance(),
					"currencyExchange46.currency");
			if (c == null) {
				Message mess = new Message(
						"Невозможно рассчитать транспортные расходы для (Гр. 46). Не заданы общие расходы на транспортировку. Графа : Общие расходы (№ 46).",
						1);
				er.add(mess);
			}
			if (r == null) {
				Message mess = new Message(
						"Невозможно рассчитать транспортные расходы для (Гр. 46). Не задан курс валюты пересчета. Графа : Курс валюты.",
						1);
				er.add(mess);
			}
			ctx.putSessionObject("_control_errors_", er);
			return;
		}
		// Replaced by the raw outlay because the exchange rate is applied inside the partition
		// step.
		common = OutlayUtil.defineCommonOutlay(ch.getInstance(),
				"commonOutlay46");
		BigDecimal rate = new BigDecimal(((Double) OutlayUtil.get(
				ch.getInstance(), "currencyExchange46.currency")).doubleValue());

		CollectionForm form = (CollectionForm) ctx.getSessionObject("_form");
		Collection<Instance> col = form.getCollection();

		// Goods without a weight add a message here but do not stop the run, and the partition
		// step skips them.
		BigDecimal sum = OutlayUtil.defineSum(er, col, "grossWeight");
		// The partition divides by this total, so a zero total has to stop the run first.
		if (sum.doubleValue() == 0) {
			Message mess = new Message(
					"Невозможно рассчитать транспортные расходы для (Гр. 46). "
							+ "Общая сумма весов товаров равна нулю.",
					1);
			er.add(mess);
			ctx.putSessionObject("_control_errors_", er);
			return;
		}
		// The USD rate is read from the declaration form held by the parent context, not from the
		// charge form.
		Form dec = (Form) ctx.getParent().getSessionObject("_form");
		Double curUSD = (Double) OutlayUtil.get(dec.getInstance(),
				"currencyExchangeUSD.currency");
		if (curUSD == null || curUSD.doubleValue() == 0) {
			Message mess = new Message(
					"Невозможно рассчитать транспортные расходы для (Гр. 46). Не задан курс доллара."
					, 1);
			er.add(mess);
		}
		else {
			// Example: weight 200 of a 1000 total with an outlay of 500 at rate 30 gives a
			// transportOutlay of 3000 (see OutlayUtil.definePartition46).
			OutlayUtil.definePartition46(col, "grossWeight",
					"transportOutlay", "no such field", "statisticCost",
					sum, common, rate, new BigDecimal(curUSD.doubleValue()));
		}
		// The list is stored even when it is empty, which marks a clean run.
		ctx.putSessionObject("_control_errors_", er);
	}
}
