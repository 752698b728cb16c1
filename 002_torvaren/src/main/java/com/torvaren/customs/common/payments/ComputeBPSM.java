/*
 * Builds calculation-detail rows for a declaration from its payments. The constructor keeps the
 * type factory, the declaration and the caller's existing rows, and can look up account and bank
 * codes that setAdditionalInfo later stamps on each new row. compute totals the payments, picking
 * one rate per 2204 ware, lets specificCompute merge existing rows per currency for prior
 * declarations, appends a summary row and drops zero rows. The static helpers total stored rows
 * per currency and map a mode code to a group index.
 */
package com.torvaren.customs.common.payments;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class ComputeBPSM implements PaymentConstants{

	protected Instance duties = null;
	protected Map<String, List<Instance>> transitExcise = new LinkedHashMap<String, List<Instance>>();
	protected Instance dec = null;
	protected TypeFactory fac = null;
	/**
	 * The caller's collection, changed in place: specificCompute may clear and refill it, compute
	 * adds its summary row to it, and clearZero removes from it.
	 */
	protected Collection<Instance> cal = null;
	/**
	 * Set only when defineSubject finds exactly one record; otherwise both stay null and
	 * setAdditionalInfo writes null.
	 */
	protected String accountCode;
	protected String bankCode;
	
	
	public ComputeBPSM(TypeFactory fac,
			Instance decl, 
			Collection<Instance> cal,
			Double eur,
			Double usd){
		this(fac, decl, cal, eur, usd, false);
	}

	public ComputeBPSM(TypeFactory fac,
						Instance decl, 
						Collection<Instance> cal,
						Double eur,
						Double usd,
						boolean isDef){
		this.fac = fac;
		this.dec = decl;
		this.cal = cal;

		if (isDef)
			defineSubject();
	}

	/**
	 * Looks up the subject by example, with the declarant code as code and the declaration date as
	 * both on and off date, through the OnOffInsert filter. Zero or several matches leave the
	 * codes unset rather than picking one.
	 */
	private void defineSubject(){
		Date globalDate = (Date)Util.get(dec, DECLARATION_DATE);
		Instance sub = fac.getType(BELARUS_SUBJECT_CLASS).newInstance();
		Util.set(sub, Util.get(dec, DECLARANT_CODE), CODE); 
		Util.set(sub, globalDate, ON_DATE);
		Util.set(sub, globalDate, OFF_DATE);
		PredictableType ct = (PredictableType)sub.getType();
		ct.setPageSize(10);
		Collection<Instance> col = ct.filterByExample("OnOffInsert", sub).getInstances();

		if (col.size() == 1){
			sub = col.iterator().next();
			accountCode = (String)Util.get(sub,ACCOUNTCODE);
			bankCode = (String)Util.get(sub, BANKCODE);
		}			
	}

	public Collection<Instance> compute(Map<String, String> choices, String wareIndex, int psmWaresSize){		
		Collection<Instance> col = (Collection<Instance>)Util.get(dec,PAYMENTS_FIELD);		
		BigDecimal paymentSum = new BigDecimal("0");
		BigDecimal paymentSumEur = new BigDecimal("0");  		
		int count = 0;

		// With no payments the summary row gets sum 0.0, which clearZero removes, so only non-zero
		// existing rows come back.
		if (col == null || col.size()<1) col = Collections.EMPTY_LIST;

		for(Iterator<Instance> iter = col.iterator();iter.hasNext();){
			// count grows only for added payments, so skipped 2204 payments do not use up the
			// limit; a limit of 0 adds nothing and a negative one never matches, so every payment
			// is processed.
			if(count == psmWaresSize) {
				break;
			}
			else{
				Instance payment = iter.next();								
				Instance ware = (Instance) Util.get(payment, WARE);
				
				String wareIndexFromPayment = Util.get(ware, WARE_INDEX).toString();
				String choice = choices.get(wareIndexFromPayment);
				
				// for 2204 wares only the payment with the rate matching the chosen option is counted
				if(Util.get(ware, NOMENCLATURE_CODE).toString().startsWith("2204")){
	  					// FEATURE2 keeps only the payment whose rate prints as 2.0; any other
	  					// option, or none, keeps only rate 5.0. A rate of 2.5 fails both and is
	  					// skipped.
	  					if(choice!=null && choice.equals(FEATURE2)){
	  						if(Util.get(payment, RATE).toString().equals("2.0")){
	  							// new BigDecimal(double) keeps the exact binary value and the
	  							// total is rounded to two places after each add: 10.005, stored as
	  							// 10.00499..., adds 10.00, and two payments of 0.004 total 0.00,
	  							// not 0.01.
	  							paymentSum = paymentSum.add(new BigDecimal(((Double)Util.get(payment, PAYMENT_SUM)).doubleValue())).setScale(2,RoundingMode.HALF_UP);
								paymentSumEur = paymentSumEur.add(new BigDecimal(((Double)Util.get(payment, BASIS)).doubleValue()).multiply(new BigDecimal(((Double)Util.get(payment, RATE)).doubleValue())));
								count++;
	  						}
	  						else {
	  							continue;
	  						}
	  					}
	  					else {
	  						if(Util.get(payment, RATE).toString().equals("5.0")){
	  							paymentSum = paymentSum.add(new BigDecimal(((Double)Util.get(payment, PAYMENT_SUM)).doubleValue())).setScale(2,RoundingMode.HALF_UP);
								paymentSumEur = paymentSumEur.add(new BigDecimal(((Double)Util.get(payment, BASIS)).doubleValue()).multiply(new BigDecimal(((Double)Util.get(payment, RATE)).doubleValue())));
								count++;
	  						}
	  						else {
	  							continue;
	  						}
	  					}
			  		}
					else {
						paymentSum = paymentSum.add(new BigDecimal(((Double)Util.get(payment, PAYMENT_SUM)).doubleValue())).setScale(2,RoundingMode.HALF_UP);
						paymentSumEur = paymentSumEur.add(new BigDecimal(((Double)Util.get(payment, BASIS)).doubleValue()).multiply(new BigDecimal(((Double)Util.get(payment, RATE)).doubleValue())));
						count++;
					}
			}
  		}
		
		Collection<Instance> colCalc = specificCompute(cal);
  		
		Type type = defineCalculationDetailsType();
		Instance calc = type.newInstance();
		// The summary row gets fixed payment, currency and mode codes, the rounded total, and the
		// contractor code as payer.
		Util.set(calc, "9200", PAYMENT_CODE);
		Util.set(calc, paymentSum.doubleValue(), SUM);
		Util.set(calc, "933", CURRENCY_CODE);
		Util.set(calc, "БН", MODE_CODE);
		Util.set(calc, dec, DECLARATION_PREFIX);
		Util.set(calc, Util.get(dec, "contractor.code"), "payer.code");
		setAdditionalInfo(calc);	
		colCalc.add(calc);
		
		return clearZero(colCalc);  		
	}
	
	/**
	 * Removes through the iterator so the loop stays valid while the collection shrinks, and
	 * returns the same collection. SUM must be a Double; 0.0 and -0.0 both equal 0d and are
	 * dropped.
	 */
	protected Collection<Instance> clearZero(Collection<Instance> col){
		Iterator<Instance> it = col.iterator();
		while(it.hasNext()){
			Instance in = it.next();
			Double sum = (Double)Util.get(in, SUM);
			if(sum==null || sum == 0d){
				it.remove();
			}
		}
		return col;
	}

	protected void computeDuties(){

		if (duties == null) return;

		if (PaymentUtils.hasSurcharges(dec)){
			if (Util.findInstanceByValue(cal, PAYMENT_CODE, "1010") != null)
				return;
		}

		Boolean ex = (Boolean)Util.get(duties, EXEMPTION);
		
		if (ex != null && ex) return;
		
		Double basis = (Double) Util.get(duties, RATE);

		if (basis == null) return;

		Double d = (Double)Util.get(duties, PAYMENT_SUM);	
	}

	protected Type defineCalculationDetailsType(){
		return Util.getAttributeType(dec.getType(),CALCULATION_DETAILS);
	}
  		
	/**
	 * For a PriorDeclaration, replaces all rows with one row per currency in first-seen order,
	 * null sums counting as zero and a missing currency forming its own group: rows A 10.0, B 5.0,
	 * A 2.5 become A 12.5 then B 5.0. Other declarations keep their rows.
	 */
	protected Collection<Instance> specificCompute(Collection<Instance> cal) {
  		if(Util.instanceOf(dec,"PriorDeclaration")){
  			Type type = fac.getType("CalculationDetails");
  			Map<String, BigDecimal> sums = new LinkedHashMap<String, BigDecimal>();
  			for (Instance c : cal) {
  				Double d = (Double)Util.get(c,"sum");
  				String currencyCode = (String)Util.get(c, CURRENCY_CODE);
  				BigDecimal sum = sums.get(currencyCode);
  				if (sum == null) sum = new BigDecimal(0);
  				if(d != null) {	
  					sum = sum.add(new BigDecimal(d.doubleValue()));	
  				}
  				sums.put(currencyCode, sum);
	  		}  
  			// The totals are already in the map, so the old rows can go; cal must be modifiable,
  			// and attributes not set below are lost.
  			cal.clear();
  			for (Map.Entry<String, BigDecimal> e : sums.entrySet()) {
  				Instance calc = type.newInstance();
  				Util.set(calc, dec, DECLARATION_PREFIX);
  				Util.set(calc, "900", PAYMENT_CODE);
  				Util.set(calc, "БН", MODE_CODE);
  				Util.set(calc, e.getKey(),CURRENCY_CODE);
  				Util.set(calc, new Double(e.getValue().doubleValue()), SUM);
  				setAdditionalInfo(calc);
  				cal.add(calc);
  			}
  			return cal;
  		}
  		else{
			return cal;
		}
	}
	
  	/**
  	 * A non-null group passed in wins; otherwise it comes from the row's mode code.
  	 */
  	protected short defineGroupPayment(Instance p, Short gr){

  		if (gr != null) return gr;

  		String code = (String)Util.get(p,MODE_CODE);

  		return defineGroupIndex(code);
  	}

  	/**
  	 * Order matters: 220 is excluded from the 2 prefix and maps to 4, and 900 is tested before the
  	 * 9 prefix. So 221 gives 1, 900 gives 5, 950 gives 7, codes starting with 5 or 8 give 3, and
  	 * null or unmatched codes give -1.
  	 */
  	public static short defineGroupIndex(String code){

  		if (code == null) return -1;

  		if (code.startsWith("1")) return 0;

  		if (code.startsWith("2") && !code.equals("220")) return 1;
 
  		if (code.equals("220")) return 4;
  		  
  		if (code.startsWith("4")) return 2;
  		  
  		if (code.startsWith("8")) return 3;

  		if (code.equals("900")) return 5;
  		
  		if (code.startsWith("5")) return 3;
  		  
  		if (code.startsWith("9")) return 7;

  		return -1;
  	}

	/**
	 * For declarations Util.instanceOfImpl reports as DTDeclaration, also writes the declarant
	 * code, passed through Format.c, under unp.code.
	 */
	protected void setAdditionalInfo(Instance calc){
		Util.set(calc, accountCode, ACCOUNTCODE);
		Util.set(calc, bankCode, BANK_CODE);
		if (Util.instanceOfImpl(dec.getType(), "DTDeclaration"))
			Util.set(calc, Format.c(Util.get(dec, DECLARANT_CODE)),"unp.code");
	}
	
	/**
	 * Adds the SUM of each stored row per currency into an unordered map; no rows gives an empty
	 * map, and rows without a currency share the empty-string key.
	 */
	public static Map<String, BigDecimal> computeSum(Instance dec, String currencyCode) {
		Map<String, BigDecimal> result = new HashMap<String, BigDecimal>();
		Collection<Instance> payments = (Collection<Instance>) Util.getCollection(dec, CALCULATION_DETAILS);
		if (payments != null) { 
			for (Instance payment : payments) {
				BigDecimal paymentSum = Util.getBigDecimal(payment, SUM); 
				String paymentCurrency = (String)Util.get(payment,CURRENCY_CODE);
				if (paymentCurrency == null) paymentCurrency = "";
				BigDecimal sum = result.get(paymentCurrency);
				if (sum == null) sum = BigDecimal.ZERO;
				sum = sum.add(paymentSum);
				result.put(paymentCurrency, sum);
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Same per-currency totals as computeSum, but over CHANGED_SUM.
	 */
	public static Map<String, BigDecimal> computeChangedSum(Instance dec, String currencyCode) {
		Map<String, BigDecimal> result = new HashMap<String, BigDecimal>();
		Collection<Instance> payments = (Collection<Instance>) Util.getCollection(dec, CALCULATION_DETAILS);
		if (payments != null) { 
			for (Instance payment : payments) {
				BigDecimal paymentSum = Util.getBigDecimal(payment, CHANGED_SUM); 
				String paymentCurrency = (String)Util.get(payment,CURRENCY_CODE);
				if (paymentCurrency == null) paymentCurrency = "";
				BigDecimal sum = result.get(paymentCurrency);
				if (sum == null) sum = BigDecimal.ZERO;
				sum = sum.add(paymentSum);
				result.put(paymentCurrency, sum);
			}
			return result;
		}
		return result;
	}
	
}
