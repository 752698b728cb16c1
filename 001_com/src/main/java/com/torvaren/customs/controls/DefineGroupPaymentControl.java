/*
 * Applies the request parameters to the session form and maps its mode.code to a payment group
 * index. When a group exists, it returns a fresh definition whose run-before script switches the
 * client page to that group; otherwise the definition is empty.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.common.payments.ComputeB;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class DefineGroupPaymentControl implements Control, PaymentConstants {

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		short groupIndex = ComputeB.defineGroupIndex((String)Util.get(form.getInstance(), "mode.code"));
		// An index of -1 means no group, so the definition stays empty. Index 3, for example,
		// yields the script getTop().work.workInside._setGroup(3).
		if (groupIndex != -1) {
			List<String> list = new ArrayList<String>();
			list.add(new StringBuilder("getTop().work.workInside._setGroup(").append(groupIndex).append(")").toString());
			def.setRunBefore(list);
		}
		return def;
	}
}
