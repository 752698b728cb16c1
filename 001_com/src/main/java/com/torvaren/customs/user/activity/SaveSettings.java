/*
 * Saves the settings values named by the "iid" request parameters, taking each new value from the
 * parameter "value" plus that id. A role check decides which entries the session user may change.
 * The entries that were stored are put in session as "data", and SetSettings then applies the
 * settings for the user to the request.
 */
package com.torvaren.customs.user.activity;

import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class SaveSettings implements Activity {
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form user = (Form) request.getSession().getAttribute("_user");
		List<Instance> col = new LinkedList<Instance>();

		String[] ids = param.getParameterValues("iid");
		Type type = ctx.getTypeFactory().getType("SettingsValue");
		for (String iid : ids) {
			try {
				// A non-numeric id throws here and is skipped by the catch, so the loop goes on.
				long id = Long.parseLong(iid);
				Instance in = type.getInstance(id);
				Instance u = (Instance) Util.get(in, "userID");
				String kind = (String) Util.get(in, "kind");
				Float role = (Float) Util.get(user.getInstance(), "role");
				// Role 100 may edit global kind "1" entries (no userID), and any user may edit
				// their own kind "2" entries. Kind "0" entries are never saved here. For example,
				// iid "17" reads parameter "value17".
				if (((role.floatValue() == 100.0f) && u == null && kind.equals("1"))
						|| (((Object) user.getInstance()).equals(u) && kind.equals("2"))) {
					String v = param.getParameterValue("value" + iid);
					Util.set(in, v, "value");
					in.store();
					col.add(in);
				}

			} catch (NumberFormatException e) {
				// non-numeric ids are skipped
			}
		}
		// Only entries that passed the check and were stored are listed.
		ctx.putSessionObject("data", col);
		setAppSettings(ctx, (Instance) user.getInstance(), request);
	}

	private void setAppSettings(Context ctx, Instance user, HttpServletRequest request) {
		SetSettings.set(ctx.getTypeFactory(), user, request);
	}
}
