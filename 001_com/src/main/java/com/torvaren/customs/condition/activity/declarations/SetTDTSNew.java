/*
 * Runs the common five-step chain for a new document: settings, current date, description via
 * SetGlobalInstance, unique key and user ID. Each step is a fresh helper instance given the
 * incoming arguments. Nothing is caught, so an exception from one step stops the later steps and
 * reaches the caller.
 */
package com.torvaren.customs.condition.activity.declarations;

import com.torvaren.customs.condition.activity.SetCurrentDate;
import com.torvaren.customs.condition.activity.SetGlobalInstance;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.condition.activity.SetUniqueKey;
import com.torvaren.customs.condition.activity.SetUserID;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

/**
 * Новое извещение о принятии решения о ввозе
 * 
 * 
 */
public class SetTDTSNew implements Activity {
	/**
	 * Makes no decisions of its own; its only effects are those the helpers leave on ctx and the
	 * request.
	 */
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
			new SetSettings().process(ctx, mapping, request, response, param);
			new SetCurrentDate().process(ctx, mapping, request, response, param);
			SetGlobalInstance.setDescription(request, ctx);
			new SetUniqueKey().process(ctx, mapping, request, response, param);
			new SetUserID().process(ctx, mapping, request, response, param);
		}
}
