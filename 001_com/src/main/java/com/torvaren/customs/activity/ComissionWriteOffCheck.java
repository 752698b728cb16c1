/*
 * Checks whether the PaymentComission records chosen in "iid" can cover the sum of the calculation
 * in the parent form, and stores the outcome as "checkResult" in the context. Each record is
 * refreshed from the database before its residue is added up.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;
import com.sdicons.json.model.JSONBoolean;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.hibernate.Session;

public class ComissionWriteOffCheck implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		Context parentCtx = ctx.getParent();
		Form form = (Form) parentCtx.getSessionObject("_form");
		Instance calc = form.getInstance();
		// When no ids are sent, the result stays false and selected stays zero.
		Boolean result = false;
		BigDecimal amount = Util.getBigDecimal(calc, "sum");
		BigDecimal selected = BigDecimal.ZERO;
		String[] iid = param.getParameterValues("iid");
		if (iid != null) {
			Type comissionType = ctx.getTypeFactory().getType("PaymentComission");
			for (int i=0; i<iid.length; i++) {
				Instance next = comissionType.getInstance(Long.parseLong(iid[i]));
				session.refresh(next);
				selected = selected.add(Util.getBigDecimal(next, "residue"));
			}
			// True when the residues reach the sum. Residues of 30 and 50 against 100 give 80 and
			// false; against 80 they give true.
			result = selected.compareTo(amount) >= 0;
		}
		// amount and selected are put into the result as formatted strings, not as numbers.
		JSONObject obj = new JSONObject();
		obj.getValue().put("result", new JSONBoolean(result));
		obj.getValue().put("amount", new JSONString(Format.cc(amount.doubleValue())));
		obj.getValue().put("selected", new JSONString(Format.cc(selected.doubleValue())));
		ctx.putSessionObject("checkResult", obj);
	}

}
