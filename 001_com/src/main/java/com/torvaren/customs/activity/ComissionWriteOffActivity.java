/*
 * Writes off the sum of the current calculation against the PaymentComission records given by id
 * in "iid", taking them in the order given. Each commission is refreshed from the database and
 * charged at most its residue. Each charge adds a Debit and a journal record, and appends a line
 * to the alert text, which is stored as "writeOffResult" in the context. Charges beyond the first
 * become new "typeName" instances in the "typeChild" collection of the parent form's instance.
 * Without "iid", nothing happens.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.user.log.PaymentComissionLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.hibernate.Session;

/**
 * Списание суммы платежа с выбранных комиссий
 */
public class ComissionWriteOffActivity implements Activity, PaymentConstants {

	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		String[] iid = request.getParameterValues("iid");
		if (iid != null) {
			Session session = (Session) request.getSession().getAttribute("hibernate_session");
			
			Context parentCtx = ctx.getParent();
			Form formParent = (Form) parentCtx.getSessionObject("_form");
			Instance decl = formParent.getInstance();

			String typeName = request.getParameter("typeName");
			Type type = ctx.getTypeFactory().getType(typeName);
			String typeChild = request.getParameter("typeChild");
			
			Type comissionType = ctx.getTypeFactory().getType("PaymentComission");
			Type debitType = ctx.getTypeFactory().getType("Debit");
			Form form = (Form) ctx.getSessionObject("_form");
						
			Instance calc = form.getInstance();
			StringBuilder alert = new StringBuilder();
			BigDecimal amount = Util.getBigDecimal(calc, "sum");
			// Refreshed so that the residue comes from the database.
			Instance first = comissionType.getInstance(Long.parseLong(iid[0]));
			session.refresh(first);
			BigDecimal residue = Util.getBigDecimal(first, "residue");
			// Example: a sum of 100 against residues of 30, 50 and 40. The first commission is
			// charged 30 through calc, the second 50 through a new child, and the third 20 through
			// another child, which leaves 20 on the third commission. If the first residue covers
			// the whole sum, only calc is charged.
			if (residue.compareTo(amount) < 0) {
				writeOffComission(request, debitType, decl, residue, residue, first, calc, alert);
				amount = amount.subtract(residue);
				Collection<Instance> col = Util.getCollection(decl, typeChild);
				// The collection is created and attached to the parent instance when it is
				// missing, so the new children have somewhere to go.
				if (col == null) {
					col = new ArrayList<Instance>();
					Util.set(decl, col, typeChild);
				}
				for (int i=1; i<iid.length; i++) {
					Instance next = comissionType.getInstance(Long.parseLong(iid[i]));
					session.refresh(next);
					residue = Util.getBigDecimal(next, "residue");
					Instance ins = type.newInstance();
					// The copy starts with calc's current fields. writeOffComission then
					// overwrites its number, date and sum with this commission's values.
					ins.copy(calc);
					col.add(ins);
					if (residue.compareTo(amount) >= 0) {
						writeOffComission(request, debitType, decl, amount, residue, next, ins, alert);
						amount = amount.subtract(amount);
						break;
					} else {
						writeOffComission(request, debitType, decl, residue, residue, next, ins, alert);
						amount = amount.subtract(residue);
					}
				}
				// Reached when the residues run out: residues of 30 and 50 against 100 leave 20. A
				// copy that keeps the first commission's charge is added to the collection, and
				// calc is reused for the uncovered 20 with no document number or date.
				if (amount.compareTo(BigDecimal.ZERO) > 0) {
					Instance ins = type.newInstance();
					ins.copy(calc);
					col.add(ins);
					Util.set(calc, amount.doubleValue(), "sum");
					Util.set(calc, null, "numberDoc");
					Util.set(calc, null, "docDate");
					calc.store();
				}
			} else {
				writeOffComission(request, debitType, decl, amount, residue, first, calc, alert);
			}
			JSONObject obj = new JSONObject();
			obj.getValue().put("alert", new JSONString(alert.toString()));
			ctx.putSessionObject("writeOffResult", obj);
		}
	}

	/**
	 * Charges amount to one commission. calc takes the commission's number, date and amount and is
	 * stored. The commission's copied value grows by amount, and its residue becomes the passed
	 * residue minus amount. The debit and the journal record follow, and the journal record gets
	 * the suma, copied and residue values from before the change.
	 */
	private void writeOffComission(HttpServletRequest request, Type debitType, Instance decl, BigDecimal amount, BigDecimal residue, Instance comission, Instance calc, StringBuilder alert) {
		String numberDoc = (String) Util.get(comission, "numberDoc");
		Date docDate = (Date) Util.get(comission, "docDate");
		Util.set(calc, numberDoc, "numberDoc");
		Util.set(calc, docDate, "docDate");
		Util.set(calc, amount.doubleValue(), "sum");
		calc.store();
		BigDecimal sum = Util.getBigDecimal(comission, "suma");
		BigDecimal oldCopied = Util.getBigDecimal(comission, "copied");
		BigDecimal oldResidue = Util.getBigDecimal(comission, "residue");
		BigDecimal copied = oldCopied.add(amount);
		BigDecimal newResidue = residue.subtract(amount);
		Util.set(comission, copied.doubleValue(), "copied");
		Util.set(comission, newResidue.doubleValue(), "residue");
		comission.store();
		Instance debit = addDebit(debitType, calc, decl, amount, comission);
		// add journal record
		new PaymentComissionLogger().saveLog(request, comission, debit, "WRITE-OFF_DIALOG",
				sum.doubleValue(), oldCopied.doubleValue(), oldResidue.doubleValue());
		// The doubled backslash puts a literal backslash-n into the text, not a line break.
		alert.append(String.format("П/П № %s от %s\\nСумма=%s\\nСписано=%s\\nОстаток=%s\\n\\n", 
				numberDoc, Format.c(docDate), Format.cc(sum.doubleValue()), Format.cc(copied.doubleValue()), Format.cc(newResidue.doubleValue())));
	}
	
	/**
	 * Creates the commission's debits collection when it is missing, then adds and stores a Debit
	 * for amount.
	 */
	private Instance addDebit(Type debitType, Instance calc, Instance decl, BigDecimal amount, Instance comission) {
		Collection<Instance> debits = Util.getCollection(comission, "debits");
		if (debits == null) {
			debits = new ArrayList<Instance>();
			Util.set(comission, debits, "debits");
		}
		Instance debit = debitType.newInstance();
		Util.set(debit, amount.doubleValue(), "suma");
		setDebitAddInfo(debit, calc, decl);
		debits.add(debit);
		debit.store();
		return debit;
	}
	
	/**
	 * Protected, so a subclass can override it. For an FccpWare, the number and date come from its
	 * declaration, no regNumber is set, and the type is "КТС". For any other parent, those values
	 * are read from the parent directly along with regNumC, and the type is "РС" for DTUtilization
	 * or DTUS and "ДТ" otherwise.
	 */
	protected void setDebitAddInfo(Instance debit, Instance calc, Instance decl) {
		Util.set(debit, Util.get(calc, "payment.code"), "paymentCode");
		
		if (Util.instanceOf(decl, "FccpWare")) {
			Util.set(debit, Util.get(decl, "declaration.outNumber"), "outNumber");
			Util.set(debit, Util.get(decl, "declaration.declarationDate"), "declarationDate");
			Util.set(debit, "КТС", "declarationType");
		} else {
			Util.set(debit, Util.get(decl, "outNumber"), "outNumber");
			Util.set(debit, Util.get(decl, "declarationDate"), "declarationDate");
			Util.set(debit, Util.get(decl, "regNumC"), "regNumber");
			if (Util.instanceOf(decl, "DTUtilization") || Util.instanceOf(decl, "DTUS")) {
				Util.set(debit, "РС", "declarationType");
			} else {
				Util.set(debit, "ДТ", "declarationType");
			}
		}
	}
	
}
