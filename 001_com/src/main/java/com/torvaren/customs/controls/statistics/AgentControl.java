/*
 * Fills the declarant's name into the customAgent.name column of every choice that the base
 * SynchronizeControl builds. The name is read from declarant.name on the form instance kept in the
 * session. It overwrites the matching entry in each choice's first value row. An empty string is
 * used when no name is set.
 */
package com.torvaren.customs.controls.statistics;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Подстановка имени декларанта в customAgent.name
 *
 */
public class AgentControl extends SynchronizeControl {

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = super.control(ctx, mapping, request, response, param);
		Form form = (Form)ctx.getSessionObject("_form");
		Instance in = form.getInstance();
		String agent = (String)Util.get(in, "declarant.name");
		List<Choice> list = def.getChoices();
		for (Choice c : list) {
			List<String> names = c.getNames();
			for(int i = 0; i < names.size(); i++) {
				// Names and values are matched by position, so index i in names is the same column
				// in the first value list.
				if("customAgent.name".equals(names.get(i))) {
					((List<String>)c.getValues().get(0)).set(i, agent == null ? "" : agent);					
				}
			}
		}
		return def;
	}

}
