/*
 * Copies the parent context's "_form" declaration into this context under "data" and "_form", and
 * its "wares" collection under "WARES". RecomputeOutlays and the currency controls read these
 * session keys, so this activity must run first.
 */
package com.torvaren.customs.dt.transport.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class CommonOutlay  implements Activity {

	public final void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) {
		
		Context parent = ctx.getParent();
		Form dec = (Form)parent.getSessionObject("_form");
		
		ctx.putSessionObject("data",dec);
		// Keeping the same object under both keys means edits made through "data" are also seen by
		// anything that reads "_form".
		ctx.putSessionObject("_form",dec);
		
		CollectionForm wares = dec.getCollection("wares");
		ctx.putSessionObject("WARES",wares);

	} 
}
