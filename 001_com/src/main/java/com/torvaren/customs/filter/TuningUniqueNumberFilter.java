/*
 * Builds the paged lookup list for a filter whose search example is prefilled with address fields
 * taken from the form currently open in the parent context. process stores that form's instance
 * and the "typeName" request parameter in fields, then hands off to the inherited execute, while
 * createCollection reads both fields. So process must run first on the same object, or
 * createCollection sees nulls.
 */
package com.torvaren.customs.filter;

import com.torvaren.customs.activity.CreateFilter;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Settings;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class TuningUniqueNumberFilter extends CreateFilter implements ClassFilter {

	private Instance dec = null;

	private String name = null;

	@Override
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		// The form instance is taken from the parent context's session under "_form", not from
		// this context's own session.
		dec = ((Form) ctx.getParent().getSessionObject("_form")).getInstance();
		name = param.getParameterValue("typeName");
		execute(ctx, mapping, request, response, param);
	}

	@Override
	protected void createCollection(Context ctx, Instance curr, Filter filter) {
		Settings settings = Settings.getInstance(ctx);
		String value = settings.getValue("FILTER_PAGE_SIZE");
		if (value == null) {
			value = "10";
			settings.setValue("FILTER_PAGE_SIZE", "10",
					"Количество записей на странице фильтра.");
		}
		// A page size that is not numeric leaves the default of 10. A missing one is also stored
		// back into the settings with its description.
		int ps = 10;
		try {
			ps = Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		// Keeps the part of the type name before "Foreign", so "consignorForeign" yields
		// "consignor" and fields like "consignor.city" are read. A name without "Foreign" makes
		// indexOf return -1, and substring then throws.
		String nameOther = name.substring(0, name.indexOf("Foreign"));
		Util.set(curr, Util.get(dec, nameOther + ".name"), "name");
		Util.set(curr, Util.get(dec, nameOther + ".postalCode"), "postalCode");
		Util.set(curr, Util.get(dec, nameOther + ".region"), "region");
		Util.set(curr, Util.get(dec, nameOther + ".city"), "city");
		Util.set(curr, Util.get(dec, nameOther + ".streetHouse"), "streetHouse");
		Util.set(curr, Util.get(dec, nameOther + ".house"), "house");
		Util.set(curr, Util.get(dec, nameOther + ".room"), "room");

		// The page size is set on the type and also kept in the session before the example query
		// runs.
		PredictableType ct = (PredictableType) curr.getType();
		ct.setPageSize(ps);
		ctx.putSessionObject("FILTER_PAGE_SIZE", ps);
		filter.setCollection((PageableCollection) ct.filterByExample(
				getFilterPrefix(), curr).getInstances());
	}
}
