/*
 * Two-step conversion of selected declarations into final ImportFccpDeclaration instances. choose
 * collects the instances picked on the current filter page into a CollectionForm in the session
 * under "_types_to_convert_"; convert reads that form back, converts and stores each instance,
 * stamps registration data, then rewrites ware costs, correction codes and payments depending on
 * whether the final type is accepted. The recalculated payments summary, ware totals and debt
 * return sum come last, and the session form is replaced by the converted declarations.
 */
package com.torvaren.customs.convert.activity;

import com.torvaren.customs.activity.FccpRecomputeG12;
import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.activity.fccp.FccpRecalcWaresB;
import com.torvaren.customs.condition.activity.SetCurrentDate;
import com.torvaren.customs.condition.activity.SetRegistrationNumber;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.condition.activity.SetUniqueKey;
import com.torvaren.customs.condition.activity.SetUserID;
import com.torvaren.customs.controls.fccp.ComputeExtraChargesControl;
import com.torvaren.customs.user.log.ConvertDecLogger;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.TypeConverter;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;

public class ConvertFinalFccp extends ConvertTypes implements PaymentConstants {

	@Override
	protected void choose(Context ctx, HttpServletRequest request, Parameters param) throws CloneNotSupportedException {
		
		// Only rows on the current filter page are scanned, and hasInstance matches each one
		// against the submitted iid values.
		String[] iid = param.getParameterValues("iid");		
		
		if (iid != null) {
			
			List<Instance> selected = new ArrayList<Instance>();
			Filter filter = (Filter)ctx.getSessionObject("_form");
			filter.init();
			Type type = null;
			while (filter.hasNextOnPage()) {
				filter.nextOnPage();
				Instance instance = filter.getInstance();
				if (hasInstance(iid, instance)) {
					selected.add(instance);
					// The form's type is taken from the last matching row and stays null when
					// nothing on the page matched.
					type = instance.getType();
				}				

			}
			CollectionForm form = new CollectionForm(selected, type);
			
			ctx.putSessionObject("_types_to_convert_", form);
		}
			
	}

	@Override
	protected void convert(Context ctx, HttpServletRequest request,
			Parameters param) throws Exception {
		CollectionForm types = (CollectionForm)ctx.getSessionObject("_types_to_convert_");
		// The flag from an earlier run is removed first, so when no conversion happens below no
		// stale value remains.
		ctx.removeSessionObject("isDTStatisticCostFilled");
		// finalType "1" marks the accepted case; any other value or a missing parameter takes the
		// non-accepted branch.
		boolean isAccepted = param.getParameterValue("finalType")!= null && "1".equals(param.getParameterValue("finalType"));
		
		if (types != null) {
			Type toType = ctx.getTypeFactory().getType("ImportFccpDeclaration");
			if (toType != null) {
				List<Instance> list = new LinkedList<Instance>();
				// Shared by the whole batch: it starts true and turns false as soon as any
				// accepted ware in any declaration lacks dtStatisticCostAdd.
				Boolean isDTStatisticCostFilled = true;
				Type t = null;
				for (Instance type: types.getCollection()) {
					Instance to = toType.newInstance();
					TypeConverter converter = new TypeConverter(type, to, true, true, null);
					Instance instance = converter.convertTypes(request, type, to);				
					// The converted instance is stored before the registration number, unique key,
					// user and date are stamped on it.
					converter.store();
					
					Form user = (Form)request.getSession().getAttribute("_user");
					SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
					Map<String, String> map = (Map<String, String>)request.getSession().getAttribute("_settings_value_");
					SetRegistrationNumber.set(instance, map);
					SetUniqueKey.set(instance);
					SetUserID.set(instance, user.getInstance());
					SetCurrentDate.set(instance);
					
					Util.set(instance, null, "printPayments");
					
					Collection<Instance> waresTo = (Collection<Instance>)Util.get(instance, "wares");
					if (waresTo != null) {
						for(Instance wareTo: waresTo) {
							
							// Accepted: the corrected customs cost becomes the customs cost, and
							// statisticCost comes from dtStatisticCostAdd when present, otherwise
							// it is recomputed from the new customs cost.
							if (isAccepted) {
								//customCost <- correctCustomCost
								Util.set(wareTo, Util.get(wareTo, "correctCustomCost"), "customCost");
								//statisticCost
								if (!Util.isEmptyOrNull(wareTo, "dtStatisticCostAdd")) {
									Util.set(wareTo, Util.get(wareTo, "dtStatisticCostAdd"), "statisticCost");
								} else {
									isDTStatisticCostFilled = false;
									compute46From45(instance, wareTo);
								}
							}
							else {
								// Non-accepted wares keep their customs cost and only get
								// statisticCost recomputed from it.
								compute46From45(instance, wareTo);
							}
						}
					}
					// Если несколько товаров, то формируем 12 графу
					if (waresTo != null && waresTo.size() > 1) {
						// With two or more wares, an empty dtCustomCost is taken from the source's
						// dtCustomCostAdd before FccpRecomputeG12 runs on the declaration.
						if (Util.isEmptyOrNull(instance, "dtCustomCost")) {
							Util.set(instance, Util.get(type, "dtCustomCostAdd"), "dtCustomCost");
						}
						FccpRecomputeG12.compute(instance);
					}
					
					// Общие реквизиты и платежи
					if (waresTo != null) {
						for(Instance wareTo: waresTo) {
							
							Util.set(wareTo, null, "costMethod.code"); 
							
							// Both branches set the same correction and reason codes; they differ
							// only in correctionFinal, 2 for accepted and 3 otherwise, and in the
							// payment rewrite.
							if (isAccepted) {
								Util.set(wareTo, "1",  "correction.code");
								Util.set(wareTo, "0",  "correctionReason1.code");
								Util.set(wareTo, "0", "correctionReason2.code");
								Util.set(wareTo, "0", "correctionReason3.code");
								Util.set(wareTo, "9", "correctionReason4.code");
								Util.set(wareTo, "2", "correctionFinal.code"); 
							
								//платежи
								Collection<Instance> payments = (Collection<Instance>)Util.get(wareTo, "payments");
								if (payments != null) {
									// Each payment's basis and sum are reset from its dtBasis and
									// beforeSum values and its subtraction is zeroed.
									for (Instance pay: payments) {
										//основа начисления <- основа нач.ден
										Util.set(pay, Util.get(pay, "dtBasis"), "basis");
										Util.set(pay, Util.get(pay, "beforeSum"), "paymentSum");
										// списать <- 0
										Util.set(pay, new Double(0), "subtraction");
									}
									// The calculation details are removed here, so
									// computeExtraCharge below finds an empty list for these wares
									// and sets TotalCorrectedCost to 0.
									deleteCalculation(wareTo);
								}
								
							
							}
							else {
								Util.set(wareTo, "1",  "correction.code");
								Util.set(wareTo, "0",  "correctionReason1.code");
								Util.set(wareTo, "0", "correctionReason2.code");
								Util.set(wareTo, "0", "correctionReason3.code");
								Util.set(wareTo, "9", "correctionReason4.code");
								Util.set(wareTo, "3", "correctionFinal.code");
									
							}
							computeExtraCharge(wareTo);
						}
					}
					
					// Runs after every ware has its final payments, since the summary is built
					// from their payment sums.
					fillRecalcPayments(ctx, instance);
					FccpRecalcWaresB.recalcWaresB(ctx, instance);
					
					ComputeExtraChargesControl.setDebtReturnSumm(instance);
					
					list.add(instance);
					t = instance.getType();		
				}
				
				// Replaces the selected source form, so later steps read the converted
				// declarations; t is the type of the last converted one.
				ctx.putSessionObject("_types_to_convert_", new CollectionForm(list, t));
				ctx.putSessionObject("isDTStatisticCostFilled", isDTStatisticCostFilled);
				
				Form userForm = (Form)request.getSession().getAttribute("_user");
				ConvertDecLogger.log(list, userForm);		
				
				
			}
		
		}
		
		
		
	}
	
	/** 'statisticCost' = 'customCost' / курс USD */
	private void compute46From45(Instance dec, Instance ware) {
		// Both operands are rounded to 2 decimals half-up before dividing to 2 decimals, e.g.
		// customCost 1000.004 and rate 92.5 give 1000.00 / 92.50 = 10.81. Nothing is set when
		// either value is missing or the rate is 0.
		Double customCost = (Double)Util.get(ware, "customCost");
		Double curUsd = (Double)Util.get(dec, "currencyExchangeUSD.currency");
		if (customCost != null && curUsd != null && curUsd != 0) {
			BigDecimal res = new BigDecimal(customCost).setScale(2, BigDecimal.ROUND_HALF_UP);
			res = MathUtil.divide(res, new BigDecimal(curUsd).setScale(2, BigDecimal.ROUND_HALF_UP), 2);
			Util.set(ware, new Double(res.doubleValue()), "statisticCost");
		}
	}
	
	/**По всем платежам при конвертации расчета следует удалить с графы: №47 вся информация расчета*/
	private void deleteCalculation(Instance ware)
	{
		// Each detail is taken out of the ware's collection through the iterator and then deleted
		// itself, leaving the collection empty.
		Collection<Instance> col = (Collection<Instance>)Util.get(ware, "calculationDetalis");
		if(col == null)
			return;
		
		for (Iterator<Instance> it = col.iterator(); it.hasNext();) {			
				Instance in = it.next();
				it.remove();
				in.delete();			
		}			
	}
	
	private void fillRecalcPayments(Context ctx, Instance dec) {
		// db map
		Collection<Instance> decPayments = (Collection<Instance>)Util.get(dec, "recalcPayments");
		// Keeps the previous sum for each mode code; with duplicate codes the last one wins, and a
		// null sum is kept as null.
		Map<String, Double> map = new HashMap<String, Double>();
		TypeFactory fac = ctx.getTypeFactory();
		Type type = fac.getType("TcFccpRecalcPayments");		
		for(Instance c : decPayments) {
			String code = (String)Util.get(c, "mode.code");
			Double paymentSum = (Double)Util.get(c, "paymentSum");
			if (code != null) {
				map.put(code, paymentSum);				
			}			
		}
		// clear decl
		for(Instance c : decPayments) {
			c.delete();
		}
		// Old rows are deleted and the collection emptied before the rebuild, so a declaration
		// without wares returns below with an empty summary.
		decPayments.clear();
		// calc
		Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");
		if (wares == null) {
			return;
		}
		HashMap<String, Double> mapNew = new HashMap<String, Double>();
		for (Instance ware: wares) {			
			Collection<Instance> pays = (Collection<Instance>)Util.get(ware, "payments");			
			for (Instance pay: pays) {
				String feature = Util.get(pay, "featureCode.code") != null ? (String)Util.get(pay, "featureCode.code") : new String("");
				String paymCode = Util.get(pay, "mode.code") != null ? (String)Util.get(pay, "mode.code") : new String("");
				// A payment counts only when both codes are non-empty and the feature code is a
				// substring of the list "ИУ,ВУ,ВВ,УМ"; a missing payment sum counts as 0.
				if (!paymCode.equals("") && !feature.equals("")
						&&	"ИУ,ВУ,ВВ,УМ".contains(feature)) {
					Double paymentSum = Util.get(pay, "paymentSum") == null ? new Double(0) : (Double)Util.get(pay, "paymentSum");
					// Sums per mode code across all wares, e.g. payments of 10.0 and 5.5 under one
					// code give 15.5.
					if(mapNew.containsKey(paymCode)) {
						Double sum = mapNew.get(paymCode);
						sum += paymentSum;
						mapNew.remove(paymCode);
						mapNew.put(paymCode, sum);
					}else {
						mapNew.put(paymCode, paymentSum);
					}
				}
			}
		}
		// Sorting by code makes sortIndex follow ascending code order, starting at 1.
		Map<String, Double> sortedMap  = new TreeMap<String, Double>(mapNew);
		// create instances
		short sortIndex = 0;
		for (String paymCode: sortedMap.keySet()) {
			
			// Only codes that already had a summary row are recreated; codes new to this
			// declaration are dropped, as are zero sums.
			if (!map.containsKey(paymCode)) {
				continue;
			}			
			
			Double sum = sortedMap.get(paymCode);
			
			if (sum != null && !sum.equals(new Double(0)))	{
				
				Instance recalcPayment = type.newInstance();
				Util.set(recalcPayment, dec, "declaration");
				// mode code
				Util.set(recalcPayment, paymCode, "mode.code");
				//paymentSum
				Util.set(recalcPayment, sum, "paymentSum");
				// beforeSum
				Double beforeSum = map.get(paymCode);
				Util.set(recalcPayment, beforeSum, "beforeSum");
				//changedSum
				if (map.get(paymCode) != null) {
					BigDecimal res = new BigDecimal(sum).setScale(2, BigDecimal.ROUND_HALF_UP);
					res = MathUtil.subtract(res, new BigDecimal(beforeSum).setScale(2, BigDecimal.ROUND_HALF_UP), 2);
					Util.set(recalcPayment, new Double(res.doubleValue()), "changedSum");
				}
				//sortIndex
				Util.set(recalcPayment, new Short(++sortIndex), "sortIndex");			
				decPayments.add(recalcPayment);
			}
		}		
		
	}
	/** корректируемая тампо */
	private void computeExtraCharge(Instance ware) {
		
		// Adds the sum of every calculation detail with BigDecimal, stores the total as
		// TotalCorrectedCost and then stores the ware; an empty list gives 0.
		Collection<Instance> col = (Collection<Instance>)Util.get(ware, "calculationDetalis");
		Iterator<Instance> it = col.iterator();									
		BigDecimal sum = new BigDecimal(0);
		
		while (it.hasNext()) {					
			Instance in = it.next();						
			Double ex = (Double)Util.get(in, "sum");			
			sum = sum.add(new BigDecimal(ex));
		}
		
		Util.set(ware, new Double(sum.doubleValue()), "TotalCorrectedCost");
		
		ware.store();
		
	}

}
