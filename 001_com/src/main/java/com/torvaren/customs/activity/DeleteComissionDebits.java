/*
 * Undoes all debits booked against payment commissions for the current declaration. It finds Debit
 * instances that match the declaration's type code, number and date. For each one it returns the
 * debit's amount to the linked commission (copied goes down, residue goes up), unlinks the debit
 * from the commission, stores and logs the commission, then deletes the debit. The session is
 * flushed once after all debits are handled.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.PaymentComissionLogger;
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
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

public class DeleteComissionDebits implements Activity {
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		Context parentCtx = ctx.getParent();
		
		Form formParent = (Form) parentCtx.getSessionObject("_form");
		Instance parentInstance = formParent.getInstance();
		
		TypeFactory fac = ctx.getTypeFactory();
		Type debitType = fac.getType("Debit");
		Type comissionType = fac.getType("PaymentComission");
		// This Debit is never stored; it only serves as the example object for filterByExample.
		Instance debit = (Instance) debitType.newInstance();
		
		Instance declaration;
		// For an FccpWare or KDTCalculationDetails parent, the declaration is the parent's
		// "declaration" field and the type code is "КТС" or "КДТ". Otherwise the parent itself is
		// the declaration and the code is "РС" or "ДТ".
		if(Util.instanceOf(parentInstance, "FccpWare") || Util.instanceOf(parentInstance, "KDTCalculationDetails")) {
			declaration = (Instance) Util.get(parentInstance, "declaration");
			if(Util.instanceOf(declaration, "FccpDeclaration") || Util.instanceOf(declaration, "KDTTs"))
			  Util.set(debit, "КТС", "declarationType");
			else
			  Util.set(debit, "КДТ", "declarationType");
		} else {
			declaration = parentInstance;
			if(Util.instanceOf(declaration, "DTUtilization") || Util.instanceOf(declaration, "DTUS"))
				  Util.set(debit, "РС", "declarationType");
			else
			  Util.set(debit, "ДТ", "declarationType");			
		}
		
		Util.set(debit, Util.get(declaration, "outNumber"), "outNumber");
		Util.set(debit, Util.get(declaration, "declarationDate"), "declarationDate");
		// The example matches on the declarationType, outNumber and declarationDate fields set
		// above.
		Collection<Instance> col = ((PredictableType)debitType).filterByExample("Declaration", debit).getInstances();

		for (Instance in : col) {
			BigDecimal amount = Util.getBigDecimal(in, "suma");
			Instance instance = (Instance)Util.get(in, "paymentComission");
			Instance comission = comissionType.getInstance(instance.id());
			// Refresh reloads the commission from the database, so the sums below start from
			// stored values rather than a cached copy.
			session.refresh(comission);
			BigDecimal sum = Util.getBigDecimal(comission, "suma");
			BigDecimal oldCopied = Util.getBigDecimal(comission, "copied");
			BigDecimal oldResidue = Util.getBigDecimal(comission, "residue");			
			// Example: copied 300, residue 700 and a debit suma of 100 give copied 200 and residue
			// 800, so copied plus residue stays the same.
			BigDecimal copied = oldCopied.subtract(amount);
			BigDecimal residue = oldResidue.add(amount);
			// Both values are written back as double, not as BigDecimal.
			Util.set(comission, copied.doubleValue(), "copied");
			Util.set(comission, residue.doubleValue(), "residue");
			Collection<Instance> debits = (Collection<Instance>) Util.get(comission, "debits");
			// Only the first entry with the debit's id is unlinked, and it is removed through the
			// iterator so the walk can stop cleanly.
			for(Iterator<Instance> it=debits.iterator();it.hasNext();) {
				Instance next = it.next();
				if(in.id().equals(next.id())){
					it.remove();
					break;
				}
			}
			comission.store();
			// The log receives the total sum together with the copied and residue values from
			// before this change.
			new PaymentComissionLogger().saveLog(request, comission,in,"DELETE_CURR_DECL_DEBITS", Double.valueOf(sum.doubleValue()), Double.valueOf(oldCopied.doubleValue()), Double.valueOf(oldResidue.doubleValue()));
			// The debit is deleted only after the commission has been stored and logged with it.
			in.delete();
		}
        session.flush();
	}
}
