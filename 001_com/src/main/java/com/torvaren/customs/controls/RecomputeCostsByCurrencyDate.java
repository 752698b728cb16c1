/*
 * Recomputes exchange rates and ware costs for the declaration's CurrencyDate. Rates for the deal
 * and indirect currency codes and for code 840 come through findExt. Each rate is written to the
 * declaration and to one Choice, with a message for every missing rate. Each ware then gets
 * contractCost recomputed, totalRubCost set to contractCost plus indirectCost, and
 * Compute23Control applied with the same definition.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.dcc1.Compute23Control;
import com.torvaren.customs.controls.dcc1.ComputeContractCostControl2;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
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

public class RecomputeCostsByCurrencyDate implements Control{
	
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		Instance dec = form.getInstance();
		Date date = (Date)Util.get(dec, "CurrencyDate");
		String dealCurrencyCode = (String)Util.get(dec, "DealCurrencyCode.code");
		String indirectCurrencyCode = (String)Util.get(dec, "IndirectCurrencyCode.code");

		Choice ch = new Choice();
		// The default alpha3 code depends on CurrencyDate, so it is refreshed on every call.
		ch.add("CurrencyCode.alpha3", "", CurrencyUtil.getDefaultCurrencyAlpha3Code(date), 0);
		Util.set(dec, CurrencyUtil.getDefaultCurrencyAlpha3Code(date), "CurrencyCode.alpha3");

		Double dealCurrencyRate = null;
		
		// A blank code skips the lookup and leaves the rate null, which leads to the missing-rate
		// message below.
		if( !StringUtil.isNullOrEmpty(dealCurrencyCode) ) {
			dealCurrencyRate = (Double)Util.get(findExt(ctx, dealCurrencyCode, date), "currency");
		}
		
		Double indirectCurrencyRate = null;
		if(!StringUtil.isNullOrEmpty(indirectCurrencyCode)) {
			indirectCurrencyRate = (Double)Util.get(findExt(ctx, indirectCurrencyCode, date), "currency");
		}
		
		// The 840 lookup always runs, whatever the deal and indirect codes are.
		Double curUSD = (Double)Util.get(findExt(ctx, "840", date), "currency");
		if(curUSD == null){
			def.addMessage("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u043a\u0443\u0440\u0441 \u0434\u043e\u043b\u043b\u0430\u0440\u0430 \u0421\u0428\u0410 \u043d\u0430 \u0434\u0430\u0442\u0443 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u043a\u0443\u0440\u0441\u043e\u0432!");
		}
		// The rate is added to the Choice and set on the declaration even when null, so a missing
		// rate is written as null rather than left at its old value.
		ch.add("currencyExchangeUSD.currency", "", curUSD, 0);
		Util.set(dec,curUSD, "currencyExchangeUSD.currency");
		
		if(dealCurrencyRate == null){
			def.addMessage("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u044b \u043a\u0443\u0440\u0441 \u0434\u043b\u044f \u0432\u0430\u043b\u044e\u0442\u044b \u0441\u0447\u0435\u0442\u0430 \u043d\u0430 \u0434\u0430\u0442\u0443 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u043a\u0443\u0440\u0441\u043e\u0432!");
		}
        ch.add("DealCurrencyRate.currency", "", dealCurrencyRate, 0);
        Util.set(dec, dealCurrencyRate, "DealCurrencyRate.currency");
        
        if(indirectCurrencyRate == null){
        	def.addMessage("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u044b \u043a\u0443\u0440\u0441 \u0434\u043b\u044f \u0432\u0430\u043b\u044e\u0442\u044b \u043a\u043e\u0441\u0432\u0435\u043d\u043d\u044b\u0445 \u043f\u043b\u0430\u0442\u0435\u0436\u0435\u0439 \u043d\u0430 \u0434\u0430\u0442\u0443 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u043a\u0443\u0440\u0441\u043e\u0432!");
        }
        ch.add("IndirectCurrencyRate.currency", "", indirectCurrencyRate, 0);
        Util.set(dec, indirectCurrencyRate, "IndirectCurrencyRate.currency");
		
        // The declaration is stored only when the Choice holds values.
        if(ch.getValues()!=null&&ch.getValues().size()>0){
			def.addChoice(ch);
			dec.store();
		}
    	
		// The wares come from the form collection after the declaration rates have been set, so
		// the per-ware steps below run after DealCurrencyRate.currency holds the new value.
		Collection<Instance> wares = form.getCollection("wares").getCollection();
    	
		for(Instance ware : wares) {
			// updateCost targets contractCost, given the invoiceCost, DealCurrencyRate.currency
			// and DealCurrencyQuantity attribute names.
			ComputeContractCostControl2.updateCost(ware, "invoiceCost", "DealCurrencyRate.currency", "DealCurrencyQuantity", "contractCost");	
			Double invoice = (Double)Util.get(ware, "indirectCost");
			// A missing indirectCost or contractCost counts as zero, which avoids unboxing null in
			// the sum.
			if(invoice == null) invoice = new Double(0);
			Double rate = (Double)Util.get(ware, "contractCost");
			if(rate == null) rate = new Double(0);
				
			// Rounding mode 4 is BigDecimal.ROUND_HALF_UP; for example, 100.005 + 0 at scale 2
			// gives 100.01, since valueOf keeps the decimal text of the double.
			BigDecimal res = BigDecimal.valueOf(rate).add(BigDecimal.valueOf(invoice)).setScale(CurrencyUtil.getDefaultCurrencyScale(dec), 4);
			Util.set(ware, res.doubleValue(), "totalRubCost");
			// Compute23Control receives the same definition, so its output joins this response.
			Compute23Control.control(ware, def);		
		}
    	
		return def;		
	}
	
	/**
	 * Looks up the CurrencyExchangeClassifier record valid on the given date for the given
	 * currency code, such as "840". It returns null unless exactly one record matches, so an
	 * ambiguous result is treated like a missing one.
	 */
	private static Instance findExt(Context ctx, String alpha3, Date date){
		Type curr = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
		Instance ins = curr.newInstance();
		Util.set(ins, alpha3, "code");
		Util.set(ins, date, "onDate");
		Util.set(ins, date, "offDate");
		Collection<Instance> col = ((PredictableType)curr).filterByExample("OnOff", ins).getInstances();
		if(col.size() == 1){
			return col.iterator().next();
		}
		return null;
	}
}
