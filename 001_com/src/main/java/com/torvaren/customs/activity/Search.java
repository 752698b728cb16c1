/*
 * Runs the filter search for the session Filter. It reads the page size from the FILTER_PAGE_SIZE
 * setting, creating the setting as "10" when it is missing. Request parameters are applied to a
 * copy of the filter's criteria instance, and missing date bounds are filled for currency-exchange
 * and refinancing-rate types. The query runs by example with the filter's prefix and mapping. For
 * the type named "TSCostClassifier", results are cut to the first instance per code and name
 * before being handed to the filter, which is then initialised.
 */
package com.torvaren.customs.activity;

import com.torvaren.configurator.collection.PageableInstanceCollectionList;
import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Settings;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class Search implements Activity, PaymentConstants {

	@SuppressWarnings("unchecked")
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Settings settings = Settings.getInstance(ctx);
		String value = settings.getValue("FILTER_PAGE_SIZE");
		if (value == null) {
			value = "10";
			settings.setValue("FILTER_PAGE_SIZE", "10", "Количество записей на странице фильтра.");
		}
		// A stored value that is not numeric leaves the page size at 10.
		int ps = 10;
		try {
			ps = Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}

		Filter filter = (Filter) ctx.getSessionObject("_form");

		Form form = filter.getFilter();
		Instance curr = form.getInstance();
		// The filter's form is switched to a fresh copy, so parameter updates and date filling
		// land on the copy rather than on the previous criteria instance.
		Instance copy = Util.copy(curr, form.getType().newInstance(), false);
		form.setInstance(copy);

		filter.update(param);

		if (Util.instanceOfImpl(copy.getType(), "CurrencyExchangeClassifier") || Util.instanceOfImpl(copy.getType(), "CurrencyExchangeRUBClassifier")) {
			validateOnOff(copy);
		}

		if (Util.instanceOfImpl(copy.getType(), "RefinancingRateClassifier")) {
			validateOnOff(copy);
		}

		PredictableType ct = (PredictableType) copy.getType();
		ct.setPageSize(ps);
		// The page size actually used is published in the session.
		ctx.putSessionObject("FILTER_PAGE_SIZE", ps);
		PageableCollection<Instance> col = (PageableCollection<Instance>) ct.filterByExample(filter.getFilterPrefix(), copy, filter.getMapping()).getInstances();
        if ("TSCostClassifier".equals(copy.getType().getName())) {
            Map<String, Instance> map = new LinkedHashMap<String, Instance>();
            for (Instance in : col) {
                // code and name are joined as strings, and a null part becomes "null". The
                // LinkedHashMap keeps only the first instance seen for each key, in result order.
                String key = Util.get(in, "code") + "" + Util.get(in, "name");
                if (!map.containsKey(key)) {
                    map.put(key, in);
                }
            }
            List<Instance> list = new LinkedList<Instance>();
            list.addAll(map.values());
            // The reduced list is wrapped in a new pageable collection sized by its own count and
            // paged like the query.
            PageableInstanceCollectionList col1 = new PageableInstanceCollectionList(list.size(), list);
            col1.setPageSize(ps);
            filter.setCollection(col1);
        } else {
            filter.setCollection(col);
        }
        filter.init();
	}

	/**
	 * Completes a date range for the search. If both dates are empty, both become today, formatted
	 * and parsed back. If only onDate is empty, it copies offDate, and if only offDate is empty,
	 * it copies onDate. For example, offDate 10.05 alone gives 10.05–10.05. A range with both
	 * dates set is left unchanged.
	 */
	private void validateOnOff(Instance i) {
		if (Util.get(i, "onDate") == null && Util.get(i, "offDate") == null) {
			Util.set(i, Format.b(Date.class, Format.c(Util.getCurrentDate())), "onDate");
			Util.set(i, Format.b(Date.class, Format.c(Util.getCurrentDate())), "offDate");
		} else if (Util.get(i, "onDate") == null && Util.get(i, "offDate") != null) {
			Util.set(i, Util.get(i, "offDate"), "onDate");
		} else if (Util.get(i, "offDate") == null) {
			Util.set(i, Util.get(i, "onDate"), "offDate");
		}
	}

	private void validateOnOffRef(Instance i) {
		if (Util.get(i, "onDate") == null) {
			Util.set(i, Util.getDate("01.01.2000"), "onDate");
		}
		if (Util.get(i, "offDate") == null) {
			Util.set(i, Util.getDate("01.01.2100"), "onDate");
		}
	}
}
