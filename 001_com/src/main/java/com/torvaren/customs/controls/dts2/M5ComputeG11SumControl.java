/*
 * Supplies the inherited ComputeSumControl with m5g11 as the target and eight source fields, which
 * are also the first eight of M5ComputeCustomsRubCostControl's list. Its control applies the
 * request parameters to the session form after the inherited control runs. It then returns the
 * inherited definition and adds no choices of its own.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.dcc1.ComputeSumControl;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class M5ComputeG11SumControl extends ComputeSumControl implements Control {

	private static final String[] sumProperties = {"m5g12", "m5g11a", "m5g11b", "m5g12a", "m5g12b", "m5g12v", "m5g12g", "m5g12j"};

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = super.control(ctx, mapping, request, response, param);
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		form.getInstance();
		return def;
	}

	protected String getPropertyOfSum() {
		return "m5g11";
	}

	protected String[] getSumProperties() {
		return sumProperties;
	}
}
