/*
 * For a ware being added, sets its sortIndex to the number of wares in its declaration and copies
 * the currency code and alpha-3 from an earlier ware.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Активити для установки данных в графы при заполнении раздела ТД.
 * 
 */
public class TDAddWareCondition implements Activity {

	/**
	 * Процессинг активити
	 * 
	 * @param ctx -
	 *            контекст вызова Activity
	 * @param request -
	 *            HttpServletRequest
	 * @param param -
	 *            параметры Activity
	 */
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();

		Instance dec = (Instance) Util.get(ware, "declaration");
		Collection<Instance> col = (Collection<Instance>) Util.get(dec, "wares");

		// The count is narrowed to short, so with three wares in the collection sortIndex becomes
		// 3.
		Short sortIndex = (short) col.size();
		Util.set(ware, sortIndex, "sortIndex");

		int ind = 0;
		// ind is the size minus one, so currency is copied only when there are at least two wares;
		// with zero or one ware it is left as it is.
		if ((ind = col.size() - 1) > 0) {
			// валюта берётся из предпоследнего товара
			Iterator<Instance> it = col.iterator();
			Instance in = null;
			// The loop advances ind times, leaving in at position ind-1. For three wares, ind is 2
			// and in is the second ware in iteration order, the one before the last.
			for (int i = 0; it.hasNext() && i < ind; i++) {
				in = it.next();
			}
			
			String code = (String)Util.get(in, "currencyCode.code");
			String alpha3 = (String)Util.get(in, "currencyCode.alpha3");
			Util.set(ware, code, "currencyCode.code");
			Util.set(ware, alpha3, "currencyCode.alpha3");
		}
	}

}
