/*
 * Adapts the commission write-off to KDT documents. Payment documents come from the form instance
 * itself or from its "KDTPaymentDocument" collection. Each debit is filled with declaration data
 * taken from the KDT declaration.
 */
package com.torvaren.customs.activity.control;

import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.PaymentDocument;

import java.util.Collection;

import org.configurator.Instance;

public class KdtPaymentComissionControl extends PaymentComissionControl {
	
	@Override
	protected void getCalcDetails(Instance ins) {
		// When the instance is not itself a KDTPaymentDocument, each entry of its
		// "KDTPaymentDocument" collection becomes one PaymentDocument.
		if (!Util.instanceOf(ins, "KDTPaymentDocument")) {
			Collection<Instance> docs = (Collection<Instance>) Util.get(ins, "KDTPaymentDocument");
			for (Instance in : docs) {
				PaymentDocument doc = PaymentDocument.fromKDTPaymentDocument(in);
				paymentDocuments.add(doc);
			}
		} else {
			PaymentDocument doc = PaymentDocument.fromKDTPaymentDocument(ins);
			paymentDocuments.add(doc);
		}
	}

	@Override
	protected void setDebitAddInfo(Instance debit, Instance decl) {
		Instance in = decl;
		// When the passed instance is not a KDTDeclaration, the debit data comes from its
		// "declaration" field instead.
		if (!Util.instanceOf(in, "KDTDeclaration")) {
 		    // платежное поручение не вызвано из декларации
		    in = (Instance) Util.get(decl, "declaration");
		}
		// A KDTTs declaration marks the debit "КТС"; any other marks it "КДТ".
		if (Util.instanceOf(in, "KDTTs")) {
		    Util.set(debit, "КТС", "declarationType");
		} else {
		    Util.set(debit, "КДТ", "declarationType");
		}
		Util.set(debit, Util.get(in, "outNumber"), "outNumber");
		Util.set(debit, Util.get(in, "declarationDate"), "declarationDate");
		Util.set(debit, Util.get(in, "regNumC"), "regNumber");
	}
}
