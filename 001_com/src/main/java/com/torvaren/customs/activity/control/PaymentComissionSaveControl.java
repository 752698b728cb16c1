/*
 * Checks before saving whether a payment document with the same number and date is already
 * recorded. It fills a fresh PaymentComission instance with just numberDoc and docDate and queries
 * the "NumberAndDate" filter with it. Any match adds a warning message. Nothing is stored, and the
 * returned definition only carries messages.
 */
package com.torvaren.customs.activity.control;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

/**
 * Контрол предварительного сохранения документа уплаты таможенного сбора
 */
public class PaymentComissionSaveControl implements Control, PaymentConstants {

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		final Form form = (Form) ctx.getSessionObject("_form");
		// The form is updated first so that the check sees the number and date just entered.
		form.update(param);
		final Instance calc = form.getInstance();

		final String numberDoc = (String)Util.get(calc, "numberDoc");
		final Date docDate = (Date)Util.get(calc, "docDate");
		final JSONDefinition def = new JSONDefinition();
		// With either key missing there is nothing to look up, so an empty definition is returned
		// and no warning is given.
		if (numberDoc == null || docDate == null) {
			// нет ключа
			return def;
		}
		
		// определяем тип документа для таможенного сбора
		final TypeFactory fac = ctx.getTypeFactory();
		final Type type = fac.getType("PaymentComission");
		// This instance serves only as a filter example and is never stored.
		final Instance pc = type.newInstance();
		Util.set(pc, numberDoc, "numberDoc");
		Util.set(pc, docDate, "docDate");

		final Collection<Instance> col = ((PredictableType)type).filterByExample("NumberAndDate", pc).getInstances();
		// The message only warns, and the same definition is returned whether or not a match was
		// found.
		if (col.size() != 0) {
		    // на указанные реквизиты есть сведения об уплате
		    def.addMessage(new StringBuilder("П/П № ").append(numberDoc).append(" от ").append(Format.c(docDate)).append(" уже существует!").toString());
		}
		return def;
	}
}
