package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

/**
 * Класс предназначен для копирования данных о получаетеле с опорой на дату.
 *
 */
public class StatFormCopyRecipient2Payer implements Activity {
	/**
	 *
	 * @param request
	 *            объект запроса.
	 * @param response
	 *            объект ответа.
	 * @param ctx
	 *            контекст.
	 * @param mapping
	 *            файл маппинга.
	 * @param param
	 *            объект структуры "параметр".
	 */
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Date globalDate = (Date) Util.getGlobalDate(request);
		Form form = (Form) ctx.getSessionObject("_form");
		String name = "payerUL";
                form.update(param);
		Instance in = form.getInstance();

		Type type = in.getType();
		ComponentAttribute attr = (ComponentAttribute) type
				.getAttribute(name);

		Instance curr = (Instance) Util.get(in, name);
		// The dates below go on the instance returned here, which only serves as the search
		// example.
		curr = Util.copy(curr, attr.getBasisType().newInstance());
		Util.set(curr, globalDate, "onDate");
		// Both bounds are the same global date, so the example describes a single day.
		Util.set(curr, globalDate, "offDate");

		PredictableType ct = (PredictableType) curr.getType();
		// Results are limited to a page of 10.
		ct.setPageSize(10);
		Collection<Instance> col = ct.filterByExample(
				"OnOffInsert", curr).getInstances();
		// Only a single unambiguous match is copied. Zero or several matches leave the form's
		// payerUL fields unchanged.
		if (col.size() == 1) {
			Instance sub = col.iterator().next();
			// Each field is copied one by one into payerUL on the form instance. Fields not listed
			// here keep their old values.
			Util.set(form.getInstance(), Util.get(sub, "code"),
					name + ".code");
			Util.set(form.getInstance(), Util.get(sub, "codeOGRN"),
					name + ".codeOGRN");
			Util.set(form.getInstance(), Util.get(sub, "codeKPP"),
					name + ".codeKPP");
			Util.set(form.getInstance(), Util.get(sub, "opf"),
					name + ".opf");
			Util.set(form.getInstance(), Util.get(sub, "name"),
					name + ".name");
			Util.set(form.getInstance(), Util.get(sub, "city"),
					name + ".city");
			Util.set(form.getInstance(), Util.get(sub,
					"streetHouse"), name + ".streetHouse");
		}
	}
}
