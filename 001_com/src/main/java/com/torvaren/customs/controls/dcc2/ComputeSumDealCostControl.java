/*
 * Computes a ware's sum of deal cost in whole roubles from the deal price, the per-batch measure
 * cost, the total ware cost and the correction. Each input missing on the ware counts as zero, so
 * a method that leaves some of them cleared still gets a result. The sum is stored on the ware,
 * returned as a choice and mirrored into the request parameters under the form prefix.
 */
package com.torvaren.customs.controls.dcc2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Вычисляет поле: Сумма
 * 
 *
 */
public class ComputeSumDealCostControl implements Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Iz.process(ctx);// здесь очищаем поля, не нужные для выбранного метода оценки
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		Double dealCostRub = (Double) Util.get(ware, "dealCostRub");
		dealCostRub = (dealCostRub == null) ? new Double(0) : dealCostRub;
		Double measureCostRub = (Double) Util.get(ware, "measureCostRub");
		measureCostRub = (measureCostRub == null) ? new Double(0) : measureCostRub;
		// The batch counts and the correction are read as Integer, unlike the cost fields, which
		// are Double.
		Integer countBatchB = (Integer) Util.get(ware, "countBatchB");
		countBatchB = (countBatchB == null) ? 0 : countBatchB;
		Double totalWareCost = (Double) Util.get(ware, "totalWareCost");
		totalWareCost = (totalWareCost == null) ? new Double(0) : totalWareCost;
		Integer countBatchV = (Integer) Util.get(ware, "countBatchV");
		countBatchV = (countBatchV == null) ? 0 : countBatchV;
		Integer totalCorrection = (Integer) Util.get(ware, "totalCorrection");
		totalCorrection = (totalCorrection == null) ? 0 : totalCorrection;
		// The sum is dealCostRub + measureCostRub × countBatchB + totalWareCost × countBatchV +
		// totalCorrection, rounded half-up to an integer; for example, 1000 + 50 × 2 + 30 × 3 + 5
		// = 1195.
		BigDecimal sumDealCost = BigDecimal.valueOf(dealCostRub).add(BigDecimal.valueOf(measureCostRub).multiply(BigDecimal.valueOf(countBatchB))).add(
				BigDecimal.valueOf(totalWareCost).multiply(BigDecimal.valueOf(countBatchV))).add(BigDecimal.valueOf(totalCorrection)).setScale(0,BigDecimal.ROUND_HALF_UP); 
		Choice ch = new Choice();
		ch.add("sumDealCost", "", sumDealCost, 0);
		def.addChoice(ch);
		Util.set(ware, new Double(sumDealCost.doubleValue()), "sumDealCost");
		// With a prefix "w" the parameter becomes "w.sumDealCost"; an empty or null prefix leaves
		// the bare name.
		String prefix = (form.getPrefix()==null||form.getPrefix().length()==0) ? "" : form.getPrefix() + ".";
		param.put(prefix + "sumDealCost", Format.c(new Double(sumDealCost.doubleValue())));
		return def;	
	}
	
}
