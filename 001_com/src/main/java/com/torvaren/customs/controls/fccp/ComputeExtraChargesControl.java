/*
 * Converts a ware's extra charge from roubles to US dollars and keeps the declaration's
 * DebtReturnSumm current. control() applies the request parameters to the session form, runs set()
 * on the form's instance, then returns the new dollar value as a single choice. set() always
 * refreshes the debt sum first and only then attempts the conversion, so the sum is updated even
 * when the conversion is skipped. setDebtReturnSumm is static and is also called by
 * ComputeDebtReturnSumControl.
 */
package com.torvaren.customs.controls.fccp;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class ComputeExtraChargesControl implements Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		
		JSONDefinition def = new JSONDefinition();
		
		
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);		
		Instance ware = form.getInstance();	
		set(ware);
		
		Choice ch = new Choice();		
		// Choice formats the Double with spaced thousands, and a missing (null) value becomes an
		// empty string at row 0.
		ch.add("extraChargeUSD", "", Util.get(ware, "extraChargeUSD"), 0);
		def.addChoice(ch);
		
		return def;
	}

	/**
	 * The instance passed in must reach its declaration through the "declaration" path, which
	 * supplies both the debt sum target and the USD rate.
	 */
	public static void set(Instance ware){
		
		Instance dec = (Instance) Util.get(ware, "declaration");
		setDebtReturnSumm(dec);
		
		Double chargeRUB = (Double) Util.get(ware, "extraChargeRUB");
		// With no rouble charge, extraChargeUSD keeps whatever value it already had.
		if (chargeRUB == null) return;
		
		Double curUSD = (Double) Util.get(dec, "currencyExchangeUSD.currency");
		// A zero rate is rejected here so the division below never divides by zero.
		if (curUSD == null || curUSD == 0) return;

		// The dividend keeps the exact binary value of the double, while the divisor is built from
		// the double's decimal string form, and the quotient is requested at scale 2.
		BigDecimal res = new BigDecimal(chargeRUB.doubleValue());
        res = MathUtil.divide(res, new BigDecimal(curUSD+""), 2);
		
		Util.set(ware, new Double(res.doubleValue()), "extraChargeUSD");
		
	}
	
	/**
	 * Sums changedSum over recalcPayments when any exist; otherwise it falls back to summing
	 * TotalCorrectedCost over the wares.
	 */
	public static void setDebtReturnSumm(Instance dec){
		
		Collection<Instance> decPayments = (Collection<Instance>) Util.get(dec, "recalcPayments");
		if (decPayments == null || decPayments.size() <= 0) {
									
			Double totalFccpCorrectedCost = 0.0;
			Collection<Instance> wares = (Collection<Instance>) Util.get(dec, "wares");
			// A null TotalCorrectedCost is skipped. For example, 100.0, null and 50.5 give 150.5,
			// which is stored without rounding.
			for (Instance w : wares) {
				Double tcc = (Double) Util.get(w, "TotalCorrectedCost");
				if (tcc != null) {
					totalFccpCorrectedCost += tcc;
				}
			}
			
			Util.set(dec, totalFccpCorrectedCost, "DebtReturnSumm");								
			return;
		}			
		
		BigDecimal res = new BigDecimal(0);
		for (Instance p : decPayments) {
			
			Double changedSum = (Double) Util.get(p, "changedSum");
			// Null changedSum entries add nothing. For example, 100.25 and 50.1 accumulate to
			// about 150.35 and are then rounded.
			if (changedSum != null) {
				res = res.add(new BigDecimal(changedSum));
			}			
			
		}
		
		// Half-up rounding to 2 decimals applies only to the payments branch.
		res = res.setScale(2, BigDecimal.ROUND_HALF_UP);
		Util.set(dec, new Double(res.doubleValue()), "DebtReturnSumm");
		
	}
	
}
