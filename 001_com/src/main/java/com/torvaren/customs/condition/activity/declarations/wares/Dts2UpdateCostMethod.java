/*
 * Recomputes the cost method and base code at declaration level from all of its wares. The form
 * instance is a ware; the code climbs to its declaration, or uses the instance itself when there
 * is none. It then compares every ware's two codes against the first ware's codes. Finally it
 * writes either the shared pair or the marker "*" with an empty base back to that same owner.
 */
package com.torvaren.customs.condition.activity.declarations.wares;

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
 * Простановка метода определения таможенной стоимости на уровне декларации
 * используется со всех товаров в декларации
 */
public class Dts2UpdateCostMethod implements Activity {
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();
		Instance dec = (Instance) Util.get(ware, "declaration");

		Instance in = null;
		if (dec == null)
			in = ware;
		else
			in = dec;

		// Список товаров
		Collection<Instance> col = (Collection<Instance>) Util.get(in, "wares");
		// An empty wares list returns at once, leaving the owner's codes unchanged.
		Iterator<Instance> it = col.iterator();
		if (!it.hasNext())
			return;

		in = it.next();
		// берем за исходный мет опредления таможенной стоимости и базы из
		// первого товара
		String costMethod = null;
		// Null codes become empty strings, so a ware with no method counts as equal to one whose
		// method is blank.
		if (Util.get(in, "costMethod.code") == null) {
			costMethod = "";
		} else {
			costMethod = (String) Util.get(in, "costMethod.code");
		}

		String costBaseMethod;
		if (Util.get(in, "costBaseMethod.code") == null) {
			costBaseMethod = "";
		} else {
			costBaseMethod = (String) Util.get(in, "costBaseMethod.code");
		}

		String cm, cbm;
		boolean equalMethods = true;
		while (it.hasNext()) {
			in = it.next();
			if (Util.get(in, "costMethod.code") == null) {
				cm = "";
			} else {
				cm = (String) Util.get(in, "costMethod.code");
			}

			if (Util.get(in, "costBaseMethod.code") == null) {
				cbm = "";
			} else {
				cbm = (String) Util.get(in, "costBaseMethod.code");
			}

			// One mismatch in either code ends the scan. For example, wares with methods 1, 1, 2
			// stop at the third ware and set equalMethods to false.
			if (!costMethod.equals(cm) || !costBaseMethod.equals(cbm)) {
				equalMethods = false;
				break;
			}
		}

		// The variable in served as the loop cursor, so the owner is chosen again here before
		// writing.
		if (dec == null)
			in = ware;
		else
			in = dec;

		if (equalMethods) {
			Util.set(in, costMethod, "costMethod.code");
			Util.set(in, costBaseMethod, "costBaseMethod.code");
		} else {
			// "*" marks mixed methods. Dts2AddWareCondition treats it like a missing method and
			// copies nothing to new wares.
			Util.set(in, "*", "costMethod.code");
			Util.set(in, "", "costBaseMethod.code");
		}

	}
}
