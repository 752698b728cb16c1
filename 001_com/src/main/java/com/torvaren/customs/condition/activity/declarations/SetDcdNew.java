/*
 * Runs the full new-cargo initialisation and then assigns an outgoing DCD number to the form's
 * instance.
 */
package com.torvaren.customs.condition.activity.declarations;

import com.torvaren.customs.condition.activity.SetDcdOutNumber;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SetDcdNew extends SetCargoNew {

	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		// The whole SetCargoNew chain completes before the DCD number is set.
		super.process(ctx, mapping, request, response, param);

		Form form = (Form) ctx.getSessionObject("_form");
		Instance in = form.getInstance();

		// Called statically on the form's instance.
		SetDcdOutNumber.set(in);
	}
}
