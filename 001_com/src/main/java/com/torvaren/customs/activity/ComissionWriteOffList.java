/*
 * Lists the PaymentComission records that match the payment in the parent form and puts them into
 * the context as a CollectionForm under "_form". Matching uses the type's "WriteOff" filter with
 * an example instance. The example carries the payment's unp code, its currency code and,
 * depending on the payment's mode, a payment code.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

public class ComissionWriteOffList implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		Context parentCtx = ctx.getParent();
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		Form paymentForm = (Form) parentCtx.getSessionObject("_form");
		Instance payment = paymentForm.getInstance();
		TypeFactory fac = ctx.getTypeFactory();
		Type type = fac.getType("PaymentComission");
		Instance in = type.newInstance();
		Object ccode;
		Object pcode;
		// For a KDTPaymentDocument the payment code comes from its calculationDetails. The
		// currency code is read from the payment itself in both branches.
		if (Util.instanceOf(payment, "KDTPaymentDocument")) {
			Instance calc = (Instance) Util.get(payment, "calculationDetails");
			ccode = Util.get(payment, "currency.code");
			pcode = Util.get(calc, "payment.code");
		} else {
			ccode = Util.get(payment, "currency.code");
			pcode = Util.get(payment, "payment.code");
		}
		Util.set(in, Util.get(payment, "unp.code"), "unp.code");
		Util.set(in, ccode, "currency.code");
		// Mode "НЗ" fixes the payment code at "9200" and mode "БЗ" leaves it unset. Any other
		// mode, including null, uses pcode, and case is ignored in the comparison.
		if ("НЗ".equalsIgnoreCase((String)Util.get(payment, "mode.code"))) 
			Util.set(in, "9200", "payment.code");
		else if (!"БЗ".equalsIgnoreCase((String)Util.get(payment, "mode.code")) )
			Util.set(in, pcode, "payment.code");
		Collection<Instance> col = ((PredictableType) type).filterByExample(
				"WriteOff", in).getInstances();
		// Each record is refreshed so that the residues shown match the database.
		for (Instance comission : col)
			session.refresh(comission);
		CollectionForm form = new CollectionForm(col, type);
		ctx.putSessionObject("_form", form);

	}

}
