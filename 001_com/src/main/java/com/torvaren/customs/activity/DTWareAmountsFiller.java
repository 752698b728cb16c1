/*
 * Recomputes the ware's quantity fields from its group-information records. Each group's
 * goodsQuantity is added to each of five totals whose unit code on the ware (unitAdd, unit,
 * unitExcise, unitDue, unitSTZ) equals the group's measure unit code. A total is written back only
 * if at least one group contributed, so fields with no matching group keep their value. The ware
 * is stored whenever it has groups. The form is updated from the request first, so unit codes just
 * edited are used.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class DTWareAmountsFiller implements Activity {
	
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();
		
		Collection<Instance> groups = (Collection<Instance>) Util.get(ware, "DTWareGroupInformation");
		
		// A ware with a null or empty group set is left untouched and not stored.
		if (groups != null && groups.size()>0) {
			String code1 = (String) Util.get(ware, "unitAdd.code");
			String code2 = (String) Util.get(ware, "unit.code");
			String code3 = (String) Util.get(ware, "unitExcise.code");
			String code4 = (String) Util.get(ware, "unitDue.code");
			String code5 = (String) Util.get(ware, "unitSTZ.code");
			
			BigDecimal result1 = new BigDecimal(0);
			BigDecimal result2 = new BigDecimal(0);
			BigDecimal result3 = new BigDecimal(0);
			BigDecimal result4 = new BigDecimal(0);
			BigDecimal result5 = new BigDecimal(0);
			
			boolean changed1 = false;
			boolean changed2 = false;
			boolean changed3 = false;
			boolean changed4 = false;
			boolean changed5 = false;
			
			String grCode = "";
			for (Iterator<Instance> it = groups.iterator(); it.hasNext();) {
				Instance gr = it.next();
				grCode = (String) Util.get(gr, "MeasureUnitQualifierName.code");
				Double tmp = (Double) Util.get(gr, "goodsQuantity");
				// Groups without a unit code or quantity are skipped; one group can count toward
				// several totals if two ware units share its code.
				if (grCode != null && tmp != null) {
					if (code1 != null && code1.equals(grCode)) {
						changed1 = true;
						result1 = result1.add(new BigDecimal(tmp));
					}
					if (code2 != null && code2.equals(grCode)) {
						changed2 = true;
						// Sums in BigDecimal built from each Double; groups of 2.5 and 1.5 in the
						// ware's unit code give quantity 4.0.
						result2 = result2.add(new BigDecimal(tmp));
					}
					if (code3 != null && code3.equals(grCode)) {
						changed3 = true;
						result3 = result3.add(new BigDecimal(tmp));
					}
					if (code4 != null && code4.equals(grCode)) {
						changed4 = true;
						result4 = result4.add(new BigDecimal(tmp));
					}
					if (code5 != null && code5.equals(grCode)) {
						changed5 = true;
						result5 = result5.add(new BigDecimal(tmp));
					}
				}
			}
			
			if (changed1)
				Util.set(ware, new Double(result1.doubleValue()), "unitAmount");
			if (changed2)
				Util.set(ware, new Double(result2.doubleValue()), "quantity");
			if (changed3)
				Util.set(ware, new Double(result3.doubleValue()), "exciseQuantity");
			if (changed4)
				Util.set(ware, new Double(result4.doubleValue()), "dueQuantity");
			if (changed5)
				Util.set(ware, new Double(result5.doubleValue()), "STZQuantity");
			
			ware.store();
			
		}
		
		
	}

}
