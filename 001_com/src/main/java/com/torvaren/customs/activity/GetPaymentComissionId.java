/*
 * Looks up the id of the payment commission record that matches the payment document on the
 * current form, and puts it in the session as idPC. The document's number, date and currency are
 * copied into an example PaymentComission instance. Its mode code decides the payment code, and
 * the Unique filter supplies the matches.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class GetPaymentComissionId implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		Form form = (Form) ctx.getSessionObject("_form");
		// Request parameters are applied to the form before it is read, so unsaved edits take part
		// in the lookup.
		form.update(param);
		Instance payment = form.getInstance();
		
		String mcode = (String) Util.get(payment, "mode.code");
		String numDoc = (String) Util.get(payment, "numberDoc");
		Date docDate = (Date) Util.get(payment, "docDate");
		Object ccode, pcode;
		
		// For this document type the payment code comes from its linked calculation details; for
		// any other it comes from the document itself.
		if (Util.instanceOf(payment, "KDTPaymentDocument")){
			Instance calc = (Instance) Util.get(payment, "calculationDetails");
			ccode = Util.get(payment, "currency.code");
			pcode = (Object) Util.get(calc, "payment.code");
		} else {
			ccode = Util.get(payment, "currency.code");
			pcode = (Object) Util.get(payment, "payment.code");
		}

		TypeFactory fac = ctx.getTypeFactory();
		Type type = fac.getType("PaymentComission");
		Instance pc = type.newInstance();
		// Mode codes are compared ignoring case: one mode forces a fixed payment code, one leaves
		// the payment code unset in the example, and any other uses the code found above.
		if ("\u041d\u0417".equalsIgnoreCase(mcode)) {
			Util.set(pc, "9200", "payment.code");
		} else if ("\u0411\u0417".equalsIgnoreCase(mcode)) {		
		} else {
			Util.set(pc, pcode, "payment.code");
		}
		Util.set(pc, ccode, "currency.code");
		Util.set(pc, numDoc, "numberDoc");
		Util.set(pc, docDate, "docDate");

        Collection<Instance> col = (Collection<Instance>)((PredictableType)type).filterByExample("Unique", pc).getInstances();
        // When nothing matches, idPC stays 0; with several matches, the first one the collection
        // yields is used.
        Long idPC = 0L;
        if (col.size()>0) {
        	Iterator <Instance>i = col.iterator();
        	idPC =((Instance)i.next()).id();
        }
        ctx.putSessionObject("idPC", idPC);
	}
	
}
