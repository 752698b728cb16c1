/*
 * Keeps the cost method and its base method consistent after a form update. Values outside the
 * allowed sets are blanked both in the instance and on the client, with a setLast call queued
 * before for each blanked field and a page reload queued after.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CostBaseMethodControl implements Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance in = form.getInstance();
		Choice ch = new Choice();

		String costMethod = (String) Util.get(in, "costMethod.code");
		String costBaseMethod = (String) Util.get(in, "costBaseMethod.code");
		
		// The allowed values come from the list text: cost method 4 is kept and 1 is cleared. A
		// null cost method is left alone.
		if (costMethod != null && !"*,2,3,4,5,6".contains(costMethod)){
			Util.set(in, "", "costMethod.code");
			ch.add("costMethod.code", "", "", 0);
			def.addChoice(ch);
			def.addRunBefore("getTop().work.workInside.location.setLast('costMethod.code');");
		}

		//the base method is kept only for cost method 6 with a code from 1 to 5
		if (costBaseMethod != null && (!"6".equals(costMethod) || !"1,2,3,4,5".contains(costBaseMethod))){
			Util.set(in, "", "costBaseMethod.code");
			ch.add("costBaseMethod.code", "", "", 0);
			def.addChoice(ch);
			def.addRunBefore("getTop().work.workInside.location.setLast('costBaseMethod.code');");
		}

		// The reload is queued whether or not anything was cleared.
		def.addRunAfter("getTop().work.workInside.location.reload(true);");
		return def;
	}

}
