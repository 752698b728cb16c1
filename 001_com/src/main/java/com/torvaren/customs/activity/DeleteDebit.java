/*
 * Returns the amounts of the selected debits to their payment commission. For each id in "iid", it
 * lowers the commission's copied value by the debit's suma, raises residue by the same amount,
 * logs the change and stores the commission. Nothing happens when iid is absent or empty.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.PaymentComissionLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.hibernate.Session;

public class DeleteDebit implements Activity {
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		String[] iid = param.getParameterValues("iid");
		if(iid != null && iid.length>0){
			Type typeDebit = ctx.getTypeFactory().getType("Debit");
			Instance debit = typeDebit.getInstance(new Long(iid[0]));
			// The commission comes from the first debit only, so every id in iid is booked against
			// that one commission.
			Type typeComission = ctx.getParent().getTypeFactory().getType("PaymentComission");
			Instance instance = (Instance)Util.get(debit, "paymentComission");
			Instance comission = typeComission.getInstance(instance.id());
			// Refresh loads current database values before the running totals are adjusted.
			session.refresh(comission);
			for(int i = 0; i < iid.length; i++) {
				Long id = new Long(iid[i]);
				debit = typeDebit.getInstance(id);
				// The values are reread from the same commission on each pass, so the adjustments
				// add up: copied 500 with debits of 100 and 50 ends at 350, while residue rises by
				// 150.
				BigDecimal sum = Util.getBigDecimal(comission, "suma");
				BigDecimal oldCopied = Util.getBigDecimal(comission, "copied");
				BigDecimal oldResidue = Util.getBigDecimal(comission, "residue");				
				BigDecimal debitSum = Util.getBigDecimal(debit, "suma");		
				BigDecimal copied = oldCopied.subtract(debitSum);		
				BigDecimal residue = oldResidue.add(debitSum);			
				Util.set(comission, copied.doubleValue(), "copied");
				Util.set(comission, residue.doubleValue(), "residue");
				// The log is written before store and gets the copied and residue values from
				// before this debit.
				new PaymentComissionLogger().saveLog(request, comission,debit,"DELETE_DEBIT", Double.valueOf(sum.doubleValue()), Double.valueOf(oldCopied.doubleValue()), Double.valueOf(oldResidue.doubleValue()));
				comission.store();
			}
		}
	}
}
