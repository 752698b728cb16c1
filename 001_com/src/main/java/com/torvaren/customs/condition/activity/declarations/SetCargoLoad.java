/*
 * Prepares a cargo declaration being loaded: it runs the global-instance and settings activities
 * on the same context, then issues a unique key only when the form's instance has none.
 */
package com.torvaren.customs.condition.activity.declarations;

import com.torvaren.customs.condition.activity.SetGlobalInstance;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.condition.activity.SetUniqueKey;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SetCargoLoad implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		new SetGlobalInstance().process(ctx, mapping, request, response, param);
		new SetSettings().process(ctx, mapping, request, response, param);

		Form form = (Form) ctx.getSessionObject("_form");
		Instance in = form.getInstance();

		// An existing uniqueKey is kept, so reloading a declaration never replaces its key.
		if (Util.get(in, "uniqueKey") == null)
			new SetUniqueKey().process(ctx, mapping, request, response, param);
	}
}
