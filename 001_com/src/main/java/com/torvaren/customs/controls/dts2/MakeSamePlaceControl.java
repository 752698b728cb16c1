/*
 * Fills empty place fields from a sample field. Each target property named by the subclass that is
 * null or the empty string receives the sample's value, both on the form instance and as a choice
 * in the returned definition. Targets that already hold text are left as they are. Nothing is
 * copied when the sample is null.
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

public abstract class MakeSamePlaceControl implements Control {

	protected abstract String getSamplePlace();

	protected abstract String[] getTargetPlaces();

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		Instance ware = form.getInstance();

		String sample = (String) Util.get(ware, getSamplePlace());
		if (sample != null) {
			for (String place : getTargetPlaces()) {
				String temp = (String) Util.get(ware, place);
				// A whitespace-only value counts as filled; an empty sample string is still
				// copied.
				if ((temp == null) || (temp.equals(""))) {
					Choice ch = new Choice();
					ch.add(place, "", sample, 0);
					def.addChoice(ch);
					Util.set(ware, sample, place);
				}
			}
		}

		return def;
	}
}
