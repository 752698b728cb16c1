/*
 * Runs fill-rule validation for one form field and returns the resulting ControlError list,
 * together with the help context, in a Help. getHelp uses a new FillRuleControl, while checkField
 * uses the one that getCheckRuleControl returns for the field name. Both pass the type factory and
 * the global date under "_factory_" and "_global_date_". With no form, or no form instance, in the
 * session under "_form", the error list is empty rather than null, so the loops in HelpActivity
 * still run.
 */
package com.torvaren.customs.common.help;

import com.torvaren.customs.control.neo.FillRuleControl;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.error.ControlError;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HelpChain {

	public static Help getHelp(HelpContext context, Date globalDate) {

		Context ctx = context.getCtx();
		Form form = (Form) ctx.getSessionObject("_form");
		FillRuleControl control = new FillRuleControl();
		control.setField(context.getName());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("_factory_", ctx.getTypeFactory());
		map.put("_global_date_", globalDate);

		Help help = new Help();
		help.setContext(context);
		if (form != null && form.getInstance() != null) {
			help
					.setErrors(control.validate(map, form.getInstance()
							.getType(), form.getInstance()));
		} else {
			help.setErrors(new ArrayList<ControlError>());
		}
		return help;
	}

	public static Help checkField(HelpContext context, Date globalDate) {
		Context ctx = context.getCtx();
		Form form = (Form) ctx.getSessionObject("_form");
		// The control is looked up by field name and then given that same name again as its field.
		FillRuleControl control = FillRuleControl
				.getCheckRuleControl(context.getName());
		control.setField(context.getName());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("_factory_", ctx.getTypeFactory());
		map.put("_global_date_", globalDate);

		Help help = new Help();
		help.setContext(context);
		if (form != null && form.getInstance() != null) {
			help
					.setErrors(control.validate(map, form.getInstance()
							.getType(), form.getInstance()));
		} else {
			help.setErrors(new ArrayList<ControlError>());
		}
		return help;
	}
}
