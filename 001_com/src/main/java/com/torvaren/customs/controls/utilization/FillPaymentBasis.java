/*
 * Fills the basis of the payment being edited from the paymentSum of a related payment on the
 * parent form's ware, and sets its payment group. The edited form is updated from the request
 * first, and the parent context's form supplies the ware whose payments are searched.
 */
package com.torvaren.customs.controls.utilization;

import com.torvaren.customs.common.payments.ComputeB;
import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Находим в таблице платежей для искомой статьи платежа за которую происходит утилизационный сбор в строке 
 * либо (9120) либо (9130) соответствующие сумму (paymentSum) и предзаполняем ее в базис на текущем платеже. 
 */
public class FillPaymentBasis implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		JSONDefinition def = new JSONDefinition();
		def.addRunAfter("getTop().work.workInside._reloadPageChangeFocus();");
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance pay = form.getInstance();
		// Without a mode code nothing on the payment changes; only the reload script goes back.
		if (Util.isEmptyOrNull(pay, "mode.code")) {
			return def;
		}
		String mode = null;	
		// Codes 9121 and 9131 take their basis from the ware payment coded 9120 or 9130
		// respectively; for example 9131 looks up the 9130 row.
		if ("9121".equals(Util.get(pay, "mode.code"))) {
			mode = "9120";
		}
		else if ("9131".equals(Util.get(pay, "mode.code"))) {
			mode = "9130";
		}
		else if ("9120".equals(Util.get(pay, "mode.code")) || 
				 "9130".equals(Util.get(pay, "mode.code"))) {
			// For 9120 and 9130 these fields are cleared and mode stays null, so basis is written
			// as null below, as it is for any other code.
			Util.set(pay, null, "rate");
			Util.set(pay, null, "unit");
			Util.set(pay, null, "numberDays");
			Util.set(pay, null, "numberStages");
		}
		Double basis = null;
		if (mode != null) {
			Context parentCtx = ctx.getParent();
			Form parentForm = (Form) parentCtx.getSessionObject("_form");
			Instance ware = parentForm.getInstance();
			// Only the first payment with the matching code is used; if none matches, basis stays
			// null.
			Collection<Instance> payments = Util.getCollection(ware, "payments");
			for (Instance payment : payments) {
				if (mode.equals(Util.get(payment, "mode.code"))) {
					basis = (Double)Util.get(payment, "paymentSum");
					break;
				}
			}
		}
		// The group index comes from the payment's own code, not the mapped one.
		short groupPayment = ComputeB.defineGroupIndex((String)Util.get(pay, "mode.code"));
		Util.set(pay, basis, "basis");
		Util.set(pay, groupPayment, "groupPayment");
		Choice ch = new Choice();
		ch.add("groupPayment", "", groupPayment, 0);
		ch.add("basis", "", basis, 0);
		def.addChoice(ch);
		
		return def;
	}

}
