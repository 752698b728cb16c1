/*
 * Merges the declaration's wares that share a nomenclature code and a country code into the first
 * ware of each group. Walking the wares in order, the first ware of each pair gets the group's
 * summed amounts through updAmmounts and is then recomputed by the matching control. Later wares
 * with the same pair are collected and deleted through Delete, after which the wareIndex values
 * are renumbered. The two sum helpers decide group membership with the same code and country test.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.controls.TSCompute45Control;
import com.torvaren.customs.controls.TSCompute45EPIControl;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

public class GroupWaresByNomenclatureCode implements Activity {
	
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		 
		Form form = (Form)ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
		Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");
		// The Hibernate session is read from the HTTP session and passed on to the controls and to
		// the delete.
		Session session = (Session)request.getSession().getAttribute("hibernate_session");
		if ((wares.size() == 0) || wares.isEmpty()) return;
		Set<String> codes = new HashSet<String>();
		String code;
		String countryCode;
		Collection<Instance> waresToDelete = new ArrayList<Instance>();
		
		for (Instance ware:wares) {
			// Missing codes become empty strings so the key code_country can still be built; a
			// code A with no country gives A_.
			code = Util.get(ware, "nomenclature.code") != null ? (String) Util.get(ware, "nomenclature.code") : "";
			countryCode = Util.get(ware, "country.code") != null ? (String) Util.get(ware, "country.code") : "";
			
			// A ware without a nomenclature code is never merged: it always takes this branch, its
			// sums come back as 0, and so its own amounts stay as they are.
			if (StringUtil.isNullOrEmpty(code) || !codes.contains(code + '_' + countryCode)) {
				codes.add(code + '_' + countryCode);
				updAmmounts(wares, ware, code, countryCode);
								
				// EPI wares are recomputed by the EPI control and others by the standard one, each
				// through a new form wrapped round the ware.
				if (!Util.isEpiInstance(ware)) {
					TSCompute45Control.compute(ctx, session, new Form(ware.getType(), ware));				
				} else {
					TSCompute45EPIControl.compute(ctx, session, new Form(ware.getType(), ware));				
				}
			} else {
				waresToDelete.add(ware);
			}
		}
		// Deletion runs after the loop, so the wares collection is not changed while it is being
		// iterated; the type name is taken from the first ware to be deleted.
		if (waresToDelete.size() > 0) {
			List<String> iid = new ArrayList<String>();
			for (Instance ware:waresToDelete) {
				iid.add(ware.id().toString());
			}
			String typeName = ((Instance)waresToDelete.iterator().next()).getName();
			Delete.delete(ctx, session, typeName, "wares", iid.toArray(new String[]{}));
		}
		// Renumbering closes the gaps that the deleted wares leave in wareIndex.
		UpdateIndexes.updateIndxs(wares, "wareIndex");
	}
	
	private void updAmmounts(Collection<Instance> col, Instance in, String code, String countryCode) {
		Integer i = integerFieldsSum(col, "pakageQuantity", code, countryCode);
		// Sums include the first ware's own value, so gross weights of 10.5 and 4.5 give 15.0; a
		// total of zero leaves the field untouched, so a group whose values are all null or zero
		// is not overwritten.
		if (i.intValue() != 0) Util.set(in, i, "pakageQuantity");
		
		Double value = doubleFieldsSum(col, "grossWeight", code, countryCode);
		if (value.doubleValue() != 0) Util.set(in, value, "grossWeight");
		
		value = doubleFieldsSum(col, "invoiceCost", code, countryCode);
		if (value.doubleValue() != 0) Util.set(in, value, "invoiceCost");
		
		value = doubleFieldsSum(col, "unitAmount", code, countryCode);
		if (value.doubleValue() != 0) Util.set(in, value, "unitAmount"); 
		
		value = doubleFieldsSum(col, "quantity", code, countryCode);
		if (value.doubleValue() != 0) Util.set(in, value, "quantity");
		
		value = doubleFieldsSum(col, "exciseQuantity", code, countryCode);
		if (value.doubleValue() != 0) Util.set(in, value, "exciseQuantity"); 
		
		value = doubleFieldsSum(col, "dueQuantity", code, countryCode);
		if (value.doubleValue() != 0) Util.set(in, value, "dueQuantity");
		
		if (Util.isEpiInstance(in)) {
			value = doubleFieldsSum(col, "contractSum", code, countryCode);
			if (value.doubleValue() != 0) Util.set(in, value, "contractSum");
		}
		
		in.store();
	}
			
	private Double doubleFieldsSum(Collection<Instance> col, String field, String code, String countryCode) {
		// A ware counts when its nomenclature code equals code and its country matches: an empty
		// countryCode matches only wares with no country, otherwise the codes must be equal.
		// BigDecimal.valueOf keeps decimal digits, so 0.1 plus 0.2 gives 0.3.
		if (col.isEmpty() || StringUtil.isNullOrEmpty(code)) return 0d;
		BigDecimal res = BigDecimal.ZERO;
		for (Instance in:col) {
			if ( code.equals(Util.get(in, "nomenclature.code")) && 
					("".equals(countryCode) && Util.get(in, "country.code") == null 
					|| 
					!("".equals(countryCode)) && Util.get(in, "country.code") != null && countryCode.equals(Util.get(in, "country.code")))) {
				Double currVal = (Double)Util.get(in, field);
				if (!MathUtil.isNullOrZero(currVal))res = res.add(BigDecimal.valueOf(currVal));
			}
		}
		return res.doubleValue();
	}
	
	private Integer integerFieldsSum(Collection<Instance> col, String field, String code, String countryCode) {
		// This is the integer counterpart, used for pakageQuantity with the same matching rule; an
		// empty code returns 0.
		if (col.isEmpty() || StringUtil.isNullOrEmpty(code)) return 0;
		Integer res = 0;
		for (Instance in:col) {
			if ( code.equals(Util.get(in, "nomenclature.code")) && 
					("".equals(countryCode) && Util.get(in, "country.code") == null 
					|| 
					!("".equals(countryCode)) && Util.get(in, "country.code") != null && countryCode.equals(Util.get(in, "country.code")))) {
				Integer currVal = (Integer)Util.get(in, field);
				if (!MathUtil.isNullOrZero(currVal))res = res+ currVal;
			}
		}
		return res;
	}
	
	private void clear(Collection<Instance> col) {
		
		for (Instance in:col) {
			in.delete();
		}
		col.clear();
	}
}
