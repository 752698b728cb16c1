/*
 * Rebuilds a declaration's recalcPayments rows by grouping ware payments by mode code, then calls
 * ComputeExtraChargesControl.setDebtReturnSumm. fillRecalcPayments sums paymentSum, beforeSum and
 * subtraction per code from scratch. fillRecalcPaymentsWithBeforeSum keeps each code's beforeSum
 * from the rows already present and recomputes only paymentSum and the change. Both delete the
 * existing rows before adding new ones in ascending code order, with sortIndex starting at 1.
 */
package com.torvaren.customs.activity.fccp;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.fccp.ComputeExtraChargesControl;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;

public class FccpFillRecalcPayments implements Activity, PaymentConstants {
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
		Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");
		// The beforeSum-preserving path is taken only when printPayments is empty and at least one
		// ware has correction code 1 with final correction code 3. The first such ware ends the
		// loop.
		if (Util.isEmptyOrNull(dec, "printPayments") && (wares != null)) {
			for (Instance ware: wares) {
				if (Util.isEquals(ware, "correction.code", "1") && Util.isEquals(ware, "correctionFinal.code", "3")){
					FccpFillRecalcPayments.fillRecalcPaymentsWithBeforeSum(ctx, dec);
					com.torvaren.customs.controls.fccp.ComputeExtraChargesControl.setDebtReturnSumm(dec);
					return;
				}
			}
		}
		// Every other case, including a null wares collection, rebuilds the rows fully.
		FccpFillRecalcPayments.fillRecalcPayments(ctx, form.getInstance());
		com.torvaren.customs.controls.fccp.ComputeExtraChargesControl.setDebtReturnSumm(dec);
	}
	
	public static void fillRecalcPayments(Context ctx, Instance dec) {
		TypeFactory fac = ctx.getTypeFactory();			
		Type type = fac.getType("TcFccpRecalcPayments");
		Collection<Instance> decPayments = (Collection<Instance>) Util.get(dec, "recalcPayments");
		// Old rows are deleted and the collection is cleared before the wares check, so a
		// declaration without wares ends with no recalc payments.
		for(Instance c : decPayments){
			c.delete();
		}
		decPayments.clear();
		HashMap<String, Double[]> map = new HashMap<String, Double[]>();		
		Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");
		if (wares == null)
			return;
		for (Instance ware : wares) {
			Collection<Instance> pays = (Collection<Instance>)Util.get(ware, "payments");			
			for (Instance pay : pays){								
				// Null feature or mode codes become empty strings and are skipped. The feature
				// code is matched as a substring of the fixed comma-separated list.
				String feature = Util.get(pay, "featureCode.code") == null ? new String("") : (String)Util.get(pay, "featureCode.code");
				String paymCode = Util.get(pay, "mode.code") == null ? new String("") : (String)Util.get(pay,"mode.code");
				if(!paymCode.equals("") && !feature.equals("") && "ИУ,ВУ,ВВ,УМ".contains(feature)){
					Double paymentSum = Util.get(pay, "paymentSum") == null ? new Double(0) : (Double)Util.get(pay, "paymentSum");
					Double beforeSum = Util.get(pay, "beforeSum") == null ? new Double(0) : (Double)Util.get(pay, "beforeSum");
					Double subtraction = Util.get(pay, "subtraction") == null ? new Double(0) : (Double)Util.get(pay, "subtraction");
					// For each mode code the array holds totals in the order paymentSum,
					// beforeSum, subtraction. For example, two wares paying 100 and 50 under the
					// same code give index 0 = 150.
					if(map.containsKey(paymCode)) {
						Double[] sums = (Double[]) map.get(paymCode);
						sums[0] += paymentSum;
						sums[1] += beforeSum;
						sums[2] += subtraction;
						map.remove(paymCode);
						map.put(paymCode, sums);
					} else {
						Double[] sums = {paymentSum, beforeSum, subtraction};
						map.put(paymCode, sums);
					}
				}
			}
		}
		// The TreeMap orders the rows by mode code string, so sortIndex follows code order.
		Map<String, Double[]> sortedMap = new TreeMap(map);
		short sortIndex = 0;
		for (String paymCode : sortedMap.keySet()) {
			Double[] sums = (Double[])sortedMap.get(paymCode);
			// A code gets a row only when both its payment total and its subtraction total are
			// non-zero; the subtraction total is stored as changedSum.
			if (!sums[0].equals(new Double(0)) && !sums[2].equals(new Double(0))) {
				Instance recalcPayment = type.newInstance();
				Util.set(recalcPayment, dec, "declaration");
				Util.set(recalcPayment, paymCode, "mode.code");
				Util.set(recalcPayment, sums[0], "paymentSum");
				Util.set(recalcPayment, sums[1], "beforeSum");
				Util.set(recalcPayment, sums[2], "changedSum");
				Util.set(recalcPayment, new Short(++sortIndex), "sortIndex");
				decPayments.add(recalcPayment);
			}
		}		
	}
	
	/**
	 * Reads each existing row's beforeSum by mode code before anything is deleted. Rows without a
	 * code are ignored, and a repeated code keeps the last row's value.
	 */
	public static void fillRecalcPaymentsWithBeforeSum(Context ctx, Instance dec) {
		Collection<Instance> decPayments = (Collection<Instance>) Util.get(dec, "recalcPayments");		
		Map<String, Double> map = new HashMap<String, Double>();		
		TypeFactory fac = ctx.getTypeFactory();			
		Type type = fac.getType("TcFccpRecalcPayments");
		for(Instance c : decPayments){
			String code = (String)Util.get(c,"mode.code");
			Double beforeSum = (Double)Util.get(c, "beforeSum");
			if (code != null)
				map.put(code, beforeSum);
		}
		// With no coded rows there is nothing to preserve, so the full rebuild runs instead.
		if (map.size()== 0) {
			FccpFillRecalcPayments.fillRecalcPayments(ctx, dec);
			return;
		}
		for(Instance c : decPayments){
			c.delete();
		}
		decPayments.clear();		
		Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");		
		if (wares == null)
			return;
		HashMap<String, Double> mapNew = new HashMap<String, Double>();		
		for (Instance ware : wares) {
			Collection<Instance> pays = (Collection<Instance>)Util.get(ware, "payments");			
			for (Instance pay : pays){								
				String feature = Util.get(pay, "featureCode.code") == null ? new String("") : (String)Util.get(pay, "featureCode.code");
				String paymCode = Util.get(pay, "mode.code") == null ? new String("") : (String)Util.get(pay,"mode.code");
				if(!paymCode.equals("") && !feature.equals("") && "ИУ,ВУ,ВВ,УМ".contains(feature)){
					Double paymentSum = Util.get(pay, "paymentSum") == null ? new Double(0) : (Double)Util.get(pay, "paymentSum");
					if(mapNew.containsKey(paymCode)) {
						Double sum = mapNew.get(paymCode);
						sum += paymentSum;						
						mapNew.remove(paymCode);
						mapNew.put(paymCode, sum);
					} else {						
						mapNew.put(paymCode, paymentSum);
					}
				}
			}
		}
		Map<String, Double> sortedMap = new TreeMap(mapNew);
		short sortIndex = 0;
		for (String paymCode : sortedMap.keySet()) {
			
			// Codes that had no earlier row are dropped, so this path never adds codes. Codes
			// whose new total is null or zero are dropped as well.
			if(!map.containsKey(paymCode))
				continue;									
			Double sum = (Double)sortedMap.get(paymCode);
			if (sum != null && !sum.equals(new Double(0))) {
				Instance recalcPayment = type.newInstance();
				Util.set(recalcPayment, dec, "declaration");
				Util.set(recalcPayment, paymCode, "mode.code");
				Util.set(recalcPayment, sum, "paymentSum");
				Double beforeSum = map.get(paymCode);
				Util.set(recalcPayment, beforeSum, "beforeSum");
				// Both amounts are rounded half-up to two places before subtracting. For example,
				// a new total of 120.456 and an earlier 100.004 give changedSum 120.46 − 100.00 =
				// 20.46. A null earlier sum leaves changedSum unset.
				if (map.get(paymCode)!=null){					
					BigDecimal res = new BigDecimal(sum.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
					res = MathUtil.subtract(res, (new BigDecimal(beforeSum.doubleValue())).setScale(2, BigDecimal.ROUND_HALF_UP),2);
					
					Util.set(recalcPayment, new Double(res.doubleValue()), "changedSum");
				}
				Util.set(recalcPayment, new Short(++sortIndex), "sortIndex");				
				decPayments.add(recalcPayment);
			}
		}		
		
	}
}
