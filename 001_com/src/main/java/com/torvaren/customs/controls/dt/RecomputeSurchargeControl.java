/*
 * Recomputes one surcharge entry edited in a form opened from a declaration. Posted values are
 * applied to the surcharge form, SurchargeUtil computes the entry against the declaration held in
 * the parent context, and the computed fields go back to the client.
 */
package com.torvaren.customs.controls.dt;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.SurchargeUtil;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class RecomputeSurchargeControl implements Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		// This update must run before the computation so the calculation uses the values just
		// edited.
		form.update(param);
		// The declaration form is read from the parent context, so this control works only from a
		// child context whose parent holds a form.
		Context parentCtx = ctx.getParent();
		Form parentForm = (Form) parentCtx.getSessionObject("_form");
		Instance surcharge = form.getInstance();
		Instance decl = parentForm.getInstance();
		SurchargeUtil.computeSurcharge(ctx, decl, surcharge);
		Choice ch = new Choice();
		// Dates are formatted with Format.c before sending. Days, rate and sum are sent as stored
		// in the instance.
		ch.add("startDate", "", Format.c((Object) Util.get(surcharge, "startDate")), 0);
		ch.add("endDate", "", Format.c((Object) Util.get(surcharge, "endDate")), 0);
		ch.add("numberDays", "", Util.get(surcharge, "numberDays"), 0);
		ch.add("rate", "", Util.get(surcharge, "rate"), 0);
		ch.add("paymentSum", "", Util.get(surcharge, "paymentSum"), 0);
		def.addChoice(ch);
		return def;
	}

}
