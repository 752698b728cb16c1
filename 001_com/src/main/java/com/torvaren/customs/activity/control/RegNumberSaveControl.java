/*
 * Writes the declaration's registration number onto every Debit recorded for it. It builds an
 * example Debit from the declaration's outNumber, declarationDate and declaration type. It runs
 * that example through the "Declaration" filter, then sets regNumber on each match and stores it.
 * The returned JSON definition is always empty.
 */
package com.torvaren.customs.activity.control;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

/**
 * Контрол проставления регноме ТС (только в списании)
 */
public class RegNumberSaveControl implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		final Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		// Uses the current form's instance as the declaration, not the parent's.
		final Instance decl = form.getInstance();
		
		// поиск списаний по данной декларации
		final TypeFactory fac = ctx.getTypeFactory();
		final Type debitType = fac.getType("Debit");
		// An example instance for the filter only; it is not stored itself.
		final Instance debit = debitType.newInstance();
		Util.set(debit, Util.get(decl,  "outNumber"), "outNumber");
		Util.set(debit, Util.get(decl,  "declarationDate"), "declarationDate");
		// The type is chosen by the same rule PaymentComissionControl uses for non-FccpWare
		// declarations ("РС" for DTUtilization or DTUS, otherwise "ДТ"), so the lookup finds the
		// debits that write-off created.
		if (Util.instanceOf(decl, "DTUtilization") || Util.instanceOf(decl, "DTUS")) {
		    Util.set(debit, "РС", "declarationType");		        
	    } else {
		    Util.set(debit, "ДТ", "declarationType");
	    }
		final Collection<Instance> col = ((PredictableType)debitType).filterByExample("Declaration", debit).getInstances();
		// No matching debits means nothing is changed. Each match gets whatever regNumC currently
		// holds, replacing any earlier regNumber.
		for (Instance in : col) {
			// прописываем регноме данной ДТ
			Util.set(in, Util.get(decl, "regNumC"), "regNumber");
			// Each debit is stored separately as soon as it is updated.
			in.store();
		}
		final JSONDefinition def = new JSONDefinition();
		return def;
	}
}
