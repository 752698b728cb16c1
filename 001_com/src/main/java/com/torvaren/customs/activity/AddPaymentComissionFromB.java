/*
 * Builds a new payment instance and a debit record from an existing calculation-details payment,
 * and makes the new instance the current form. The source payment's id is read from the session
 * object "CustPaymInsId". Its document number, date, sum, currency code and payment code are
 * copied onto the new instance, which has the type named by the "typeName" request parameter. A
 * Debit is added to the new instance's "debits" collection. The debit's declaration fields come
 * from the parent form's instance, or from that instance's "declaration" when the parent is a ware
 * or KDT calculation. Both instances are stored, the Hibernate session is flushed, and a
 * "CREATE_FROM_DECLARATION" log entry is written. "_form" is replaced last.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.PaymentComissionLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.hibernate.Session;

public class AddPaymentComissionFromB implements Activity{

	@Override
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		// The Hibernate session is taken from the HTTP session attribute "hibernate_session". It
		// is used here only for the flush after both stores.
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		String typeName = (String) request.getParameter("typeName");
		Type type = ctx.getTypeFactory().getType(typeName);
		Type parentType = ctx.getTypeFactory().getType("DTCalculationDetails");
		Instance ins = type.newInstance();
		// The session object must be a Long id of a DTCalculationDetails instance, or the cast
		// fails.
		Instance payment = parentType.getInstance((Long)ctx.getSessionObject("CustPaymInsId"));
		String numDoc = (String) Util.get(payment,"numberDoc");
		Date docDate = (Date) Util.get(payment,"docDate");
		Double sum = (Double) Util.get(payment,"sum");
		Object ccode,pcode;
		// For a KDTPaymentDocument, the payment code is read through its "calculationDetails"
		// instance, while the currency code is read from the payment itself in both branches.
		if(Util.instanceOf(payment, "KDTPaymentDocument")) {
			Instance calc = (Instance) Util.get(payment,"calculationDetails");
			ccode = Util.get(payment, "currency.code");
			pcode = Util.get(calc, "payment.code");
		}else {
			ccode = Util.get(payment, "currency.code");
			pcode = Util.get(payment, "payment.code");
		}
		Util.set(ins, ccode, "currency.code");
		Util.set(ins, numDoc, "numberDoc");
		Util.set(ins, docDate, "docDate");
		// The same sum is written to both "copied" and "suma", and "residue" starts at zero.
		Util.set(ins, sum, "copied");
		Util.set(ins, sum, "suma");
		Util.set(ins, (double)0, "residue");
		// The new instance is stored before the debit is built and added to its collection.
		ins.store();
		
		
		// details of the debit
		Form parentForm = (Form) ctx.getParent().getSessionObject("_form");
		Instance parentInstance = parentForm.getInstance();
		Type debitType = ctx.getTypeFactory().getType("Debit");
		Instance debit = debitType.newInstance();
		Collection<Instance> debits = (Collection<Instance>) Util.get(ins, "debits");
		
		if (debits == null) {
			debits = new ArrayList();
			Util.set(ins, debits, "debits");
		}
		Instance declaration;
		// For a ware or KDT calculation parent, the declaration is the parent's "declaration"
		// property. Its type picks between two declarationType codes, and any other parent is
		// treated as the declaration itself.
		if(Util.instanceOf(parentInstance, "FccpWare") || Util.instanceOf(parentInstance, "KDTCalculationDetails")) {
			declaration = (Instance) Util.get(parentInstance,"declaration");
			if(Util.instanceOf(declaration, "FccpDeclaration") || Util.instanceOf(declaration, "KDTTs"))
				Util.set(debit, "КТС", "declarationType");
			else Util.set(debit, "КДТ", "declarationType");
		}else {
			declaration = parentInstance;
			// Utilization and DTUS declarations get one code, and every other direct declaration
			// gets the other code.
			if(Util.instanceOf(declaration, "DTUtilization") || Util.instanceOf(declaration, "DTUS"))
					Util.set(debit, "РС", "declarationType");
					else Util.set(debit, "ДТ", "declarationType");
		}
		// "regNumC" on the declaration is copied into the debit's "regNumber", while the other two
		// fields keep the same name.
		Util.set(debit, Util.get(declaration, "outNumber"), "outNumber");
		Util.set(debit, Util.get(declaration, "declarationDate"), "declarationDate");
		Util.set(debit, Util.get(declaration, "regNumC"), "regNumber");
		Util.set(debit, pcode, "paymentCode");
		Util.set(debit, sum, "suma");
		debits.add(debit);
		debit.store();
		// Flushing before the log call means that pending changes, including both stores, are sent
		// to the database before the logger runs.
		session.flush();
		new PaymentComissionLogger().saveLog(request, ins, debit,
				"CREATE_FROM_DECLARATION", null, null, null);
		// The current context's form now shows the newly created instance.
		Form form = new Form(type, ins);
		ctx.putSessionObject("_form", form);
	}

}
