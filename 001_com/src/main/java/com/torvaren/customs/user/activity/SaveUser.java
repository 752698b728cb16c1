/*
 * Saves the user held in the session form after checking the password pair, then writes one
 * setting for each UserPrivilege. When both password fields hold the mask "*********", the stored
 * password is kept unchanged. Otherwise the new password is replaced by its MD5 digest. A user
 * saved for the first time also gets the default settings copied from user 0.
 */
package com.torvaren.customs.user.activity;

import com.torvaren.customs.user.UserPrivilege;
import com.torvaren.customs.util.MD5;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Settings;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SaveUser implements Activity {
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		Util.isAdmin(request);
		Form form = (Form) ctx.getSessionObject("_form");
		String[] pwd = param.getParameterValues("password");
		
		// The password parameter needs two values, the entry and its confirmation.
		if (!(pwd != null && pwd.length >= 2))
			throw new UJSException("Невозможно сохранить пользователя. Некорректно задан пароль");
		// A new user (no id yet) cannot keep the masked placeholder, because there is no stored
		// password to keep.
		if (pwd[0].equals("*********") && pwd[1].equals("*********") && form.getInstance().id() == null)
			throw new UJSException("Невозможно сохранить пользователя. Некорректно задан пароль");
		if (!pwd[0].equals(pwd[1]))
			throw new UJSException("Невозможно сохранить пользователя. Некорректно задан пароль");
		
		// Putting the stored value into the parameters lets form.update write it back unchanged
		// instead of the mask, and it is not hashed again.
		if (pwd[0].equals("*********") && pwd[1].equals("*********")) {
			param.put("password", Util.get((Instance) form.getInstance(), "password"));
			form.update(param);
		} else {
			form.update(param);
			// form.update has put the plain entry into the instance; it is read back, digested and
			// written over it.
			String oldPwd = MD5.digest((String) Util.get((Instance) form.getInstance(), "password"));
            Util.set((Instance) form.getInstance(), oldPwd, "password");
		}
		
		// The id is read before store, so that only a user with no id before this save gets
		// default settings.
		boolean isFirst = (form.getInstance().id() == null);
		form.getInstance().store();
		
		if(isFirst) {
			new DefaultSettings().process(ctx, mapping, request, response, param);
		}
		
		Settings settings = Settings.getInstance(ctx);
		for (UserPrivilege privilege : UserPrivilege.values()) {
			String newPrivilegeValue = param.getParameterValue(privilege.name());
			// A missing value or any value other than "1" counts as "0".
			if(!"1".equals(newPrivilegeValue)) newPrivilegeValue = "0";
			// For this privilege the flag is also mirrored into the boolean "isUploadByParametrs"
			// on the user.
			if(privilege.name().equals("XML_REPORT_CLIENT")) {
				Instance instance = (Instance)form.getInstance();
				Util.set(instance, newPrivilegeValue.equals("1"), "isUploadByParametrs");
			}
			settings.setValue((Instance)form.getInstance(), privilege.name(), newPrivilegeValue, privilege.getTitle());
		}
	}
}
