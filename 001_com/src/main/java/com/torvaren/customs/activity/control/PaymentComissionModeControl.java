/*
 * Narrows the base write-off so that a matched commission is debited only when the document's mode
 * and payment code allow it.
 */
package com.torvaren.customs.activity.control;

import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.PaymentDocument;

import org.configurator.Instance;

public class PaymentComissionModeControl extends PaymentComissionControl {

	@Override
	protected boolean isNewDebit(final PaymentDocument doc, final Instance comission) {
		// Mode "БЗ", in any letter case, is never debited.
		if ("БЗ".equalsIgnoreCase(doc.modeCode())) {
		    // это исключение, не отображаем
			return false;
		}

		final String paymentCode = (String)(Util.get(comission, "payment.code"));
		// For mode "НЗ", the debit goes ahead unless the commission's payment code is "9200". In
		// other modes it goes ahead only if the document has a payment code that differs from the
		// commission's.
		if ("НЗ".equalsIgnoreCase(doc.modeCode())) {
		    return !"9200".equals(paymentCode);
		} else if (doc.paymentCode() != null && !doc.paymentCode().equals(paymentCode)) {
			return true;
		}
		return false;
	}
}
