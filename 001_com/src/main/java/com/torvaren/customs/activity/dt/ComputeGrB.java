/*
 * Ware payments with no declaration set are appended to the declaration's payment collection. Then
 * ComputeB, or ComputeBPSM when the request allows PSM calculation, runs with the EUR and USD
 * rates, and each result line not yet present is added to the calculation lines.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.common.payments.ComputeB;
import com.torvaren.customs.common.payments.ComputeBPSM;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Графа В декларации из платежей её товаров (ComputeB; ComputeBPSM для клиентов с расчетом ПСМ): счет и банк
 * плательщика из классификатора субъектов по декларанту.
 */
public class ComputeGrB implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
		Collection<Instance> payments = Util.getCollection(dec, "payments");
		for (Instance ware : Util.getCollection(dec, "wares")) {
			for (Instance payment : Util.getCollection(ware, "payments")) {
				if (Util.get(payment, "declaration") == null) {
					payments.add(payment);
				}
			}
		}
		Collection<Instance> lines = Util.getCollection(dec, "calculationDetalis");
		Double eur = (Double) Util.get(dec, "currencyExchangeEUR.currency");
		Double usd = (Double) Util.get(dec, "currencyExchangeUSD.currency");
		// The calculators get a copy of lines, so the collection is not changed while they work;
		// the PSM one also gets the wareIndex request parameter and the payment count after the
		// additions above.
		Collection<Instance> computed = Util.isAvailableCalculationPSM(request)
				? new ComputeBPSM(ctx.getTypeFactory(), dec, new ArrayList<Instance>(lines), eur, usd, true).compute(
						new HashMap<String, String>(), param.getParameterValue("wareIndex"), payments.size())
				: new ComputeB(ctx.getTypeFactory(), dec, new ArrayList<Instance>(lines), eur, usd, true).compute();
		for (Instance line : computed) {
			// contains uses Instance.equals, so a line already present is not added again.
			if (!lines.contains(line)) {
				lines.add(line);
			}
		}
	}
}
