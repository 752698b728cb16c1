/*
 * Copies the nomenclature code of the linked ware onto the group-information record being edited
 * in the session form.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class VDTAddWareGroupInformationCondition implements Activity{

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance wareGroupInformation = form.getInstance();
		Instance ware = (Instance)Util.get(wareGroupInformation, "ware");
		// The group record reads the code through its own ware link, so it stays in step with
		// whatever that ware holds now.
		Util.set(wareGroupInformation, Util.get(ware, "nomenclature.code"), "nomenclature.code");
	}
}
