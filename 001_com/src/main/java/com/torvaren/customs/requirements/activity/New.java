/*
 * Starts an empty special-requirements lookup dated with the current date and stores it in the
 * session as "data", where Refresh reads it. The goods code and customs mode are not set here.
 */
package com.torvaren.customs.requirements.activity;

import com.torvaren.customs.requirements.TSSpecialRequirementObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class New implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		TSSpecialRequirementObject ro = new TSSpecialRequirementObject();
		ro.setDate(Util.getCurrentDate());
		ctx.putSessionObject("data", ro);
	}
}
