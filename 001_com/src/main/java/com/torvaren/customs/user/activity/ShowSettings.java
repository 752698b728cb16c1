/*
 * Prepares the settings page in three session objects. "data" holds the global kind "1" entries
 * for role 100 only, plus any entries created by synch. "dataUser" holds the user's own kind "2"
 * entries. "list" maps description to value for the entries the user only reads: kind "0", and
 * also kind "1" for other roles. synch copies to the user any kind "2" entries that user 0 has and
 * the user lacks, matched by name.
 */
package com.torvaren.customs.user.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class ShowSettings implements Activity {
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		Form user = (Form) request.getSession().getAttribute("_user");
		TypeFactory fac = ctx.getTypeFactory();
		PredictableType type = (PredictableType) fac.getType("SettingsValue");
		List<Instance> list = new LinkedList<Instance>();
		List<Instance> tmp = new LinkedList<Instance>();
		List<Instance> listUser = new LinkedList<Instance>();
		Map<String, String> notAuth = new LinkedHashMap<String, String>();
		// One example instance serves every query, so its kind and userID are reset before each
		// one.
		Instance val = type.newInstance();
		Util.set(val, "0", "kind");
		Util.set(val, null, "userID");
		// Для неавторизованных пользователей
		tmp.addAll(type.filterByExample("UserNull", val).getInstances());

		Float role = (Float) Util.get(user.getInstance(), "role");
		if (role.floatValue() == 100.0f) { // Администратор
			Util.set(val, "1", "kind");
			Util.set(val, null, "userID");
			list.addAll(type.filterByExample("UserNull", val).getInstances());
		} else {
			Util.set(val, "1", "kind");
			Util.set(val, null, "userID");
			tmp.addAll(type.filterByExample("UserNull", val).getInstances());
		}

		// If two entries share a description, the later value replaces the earlier one, and the
		// key keeps its first position.
		for (Instance in : tmp) {
			notAuth.put((String) Util.get(in, "description"), (String) Util.get(in, "value"));
		}

		// Для всех пользователей
		Util.set(val, "2", "kind");
		Util.set(val, user.getInstance(), "userID");
		Collection<Instance> col = type.filterByExample("User", val).getInstances();
		// dataUser is filled before synch runs, so new copies do not appear in it.
		listUser.addAll(col);

		ctx.putSessionObject("data", list);
		ctx.putSessionObject("dataUser", listUser);
		ctx.putSessionObject("list", notAuth);
		// New copies are appended to list after it has been put in session as "data".
		list.addAll(synch(ctx, col, (Instance) user.getInstance()));
	}

	/**
	 * Matches on "name". If the user has "A" and user 0 has "A" and "B", only "B" is copied, given
	 * this userID, stored and returned. For user 0 itself both sets are equal, so nothing is
	 * added.
	 */
	private Collection<Instance> synch(Context ctx, Collection<Instance> col, Instance user) {
		Collection<Instance> newAdd = new ArrayList<Instance>();
		Instance s = ctx.getTypeFactory().getType("SettingsValue").newInstance();
		Instance u = ctx.getTypeFactory().getType("User").getInstance(new Long(0));
		Util.set(s, "2", "kind");
		Util.set(s, u, "userID"); // admin
		Collection<Instance> acol = ((PredictableType) s.getType()).filterByExample("User", s).getInstances();

		Set<String> set = new HashSet<String>();
		for (Instance in : col) {
			set.add((String) Util.get(in, "name"));
		}
		for (Instance in : acol) {
			String name = (String) Util.get(in, "name");
			if (!set.contains(name)) {
				Instance dest = ((Instance) in.getType().newInstance());
				Util.copy(in, dest, false);
				Util.set(dest, user, "userID");
				dest.store();
				newAdd.add(dest);
			}
		}

		return newAdd;
	}

}
