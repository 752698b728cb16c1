/*
 * Gives the user in the session form its own copy of every settings value held by the user with id
 * 0. SaveUser runs it only the first time a user is saved.
 */
package com.torvaren.customs.user.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class DefaultSettings implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		// The form must already hold the user being saved, because its "values" collection
		// receives the copies.
		Form form = (Form) ctx.getSessionObject("_form");
		Type type = ctx.getTypeFactory().getType("User");
		PredictableType sv = (PredictableType) ctx.getTypeFactory().getType("SettingsValue");
		// User 0 serves as the template whose values are copied.
		Instance admin = type.getInstance(new Long(0));
		Collection<Instance> sett = (Collection<Instance>) Util.get(admin, "values");
		Collection<Instance> userCol = (Collection<Instance>) Util.get(form.getInstance(), "values");
		for (Instance s : sett) {
			Instance seting = sv.newInstance();
			// The new value joins the user's collection before its fields are copied and it is
			// stored.
			userCol.add(seting);
			Util.copy(s, seting, false);
			// Each copy is stored on its own, so a failure partway leaves the earlier copies
			// stored.
			seting.store();
		}
	}
}
