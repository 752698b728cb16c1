/*
 * Runs the same processing as Save by creating a new Save and passing through all the arguments
 * unchanged. Any exception from Save propagates to the caller.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

/**
 * activity reproduces save form 
 */
public class AutoSave implements Activity {
	
	/**
	 * Returns true for any input, and process does not call it.
	 */
	public boolean fake(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return true;
	}

	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters p) throws Exception {
		// A new Save is created on every call, so no state carries over between invocations.
		Save save = new Save();
		save.process(ctx, mapping, request, response, p);
	}

}
