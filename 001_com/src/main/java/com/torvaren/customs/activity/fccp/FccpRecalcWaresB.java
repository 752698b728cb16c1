/*
 * Rebuilds the declaration-level calculationDetalis rows as per-payment-code totals of the sum
 * fields in each ware's own calculationDetalis collection. The existing declaration rows are
 * deleted first. Then one CalculationDetails row is added per code in ascending code order, with
 * sortIndex starting at 1.
 */
package com.torvaren.customs.activity.fccp;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;

public class FccpRecalcWaresB implements Activity, PaymentConstants {
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		FccpRecalcWaresB.recalcWaresB(ctx, form.getInstance());
	}
	
	public static void recalcWaresB(Context ctx, Instance dec) {
		TypeFactory fac = ctx.getTypeFactory();			
		Type type = fac.getType("CalculationDetails");		
		Collection<Instance> calc = (Collection<Instance>) Util.get(dec, "calculationDetalis");
		// Both the declaration's calculationDetalis collection and its wares must be non-null
		// here.
		for(Instance c : calc){
			c.delete();
		}
		calc.clear();
		HashMap<String, Double> map = new HashMap<String, Double>();		
		Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");
		for (Instance ware : wares) {
			Collection<Instance> pays = (Collection<Instance>)Util.get(ware, "calculationDetalis");
			for (Instance pay : pays){					
				// Entries without a payment code are left out of the totals.
				String paymCode = Util.get(pay, "payment.code") == null ? new String("") : (String)Util.get(pay,"payment.code");
				if(!paymCode.equals("")){						
					Double sum = (Double)Util.get(pay, "sum");						
					Double sumD = (Double)map.get(paymCode);
					// For example, two wares with sums 40 and 60 under one code give a single row
					// with sum 100.
					if(sumD != null) {
						map.remove(paymCode);
						map.put(paymCode, sumD + sum);
					} else {
						map.put(paymCode, sum);
					}
				}
			}
		}
		Map<String, Double> sortedMap = new TreeMap(map);
		short sortIndex = 0;
		for (String paymCode : sortedMap.keySet()) {
			// Unlike the payment rebuild, every code gets a row even when its total is zero.
			Instance calcDetails = type.newInstance();
			Util.set(calcDetails, dec, "declaration");
			Util.set(calcDetails, paymCode, "payment.code");
			Util.set(calcDetails, sortedMap.get(paymCode), "sum");						
			Util.set(calcDetails, new Short(++sortIndex), "sortIndex");				
			calc.add(calcDetails);
		}		
	}
}
