package com.torvaren.customs.condition.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Package;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Активити для установки общей сессионной переменной global_instance
 * 
 */
public class SetGlobalInstance implements Activity, PaymentConstants {

	/**
	 * Процессинг установки global_instance
	 * 
	 * @param ctx
	 *            -- контекст вызова
	 * @param request
	 *            -- реквест
	 * @param param
	 *            -- параметры для Activity
	 * @throws Exception
	 */
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();
		// Both session attributes are replaced on every run, so they describe the current form.
		request.getSession().setAttribute("global_instance", instance);
		SetGlobalInstance.setDescription(request, ctx);
	}

	/**
	 * Установка в сессию описания текущего пакета (global_instance_desc)
	 *
	 * @param req
	 * @param ctx
	 */
	public static void setDescription(HttpServletRequest req, Context ctx) {
		// The form's type name must match the type of a package below the root. Otherwise
		// findCurrent returns null and this fails. The root itself is never compared. The result
		// reads "<parent name> - <package name>".
		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();
		Package pack = Package.getRoot();
		Package currentPack = findCurrent(pack.getChild(), instance.getType().getName());
		Package parent = currentPack.getParent();
		req.getSession().setAttribute("global_instance_desc", parent.getName() + " - " + currentPack.getName());
	}

	/**
	 * Нахождение текущего пакета в "дереве"
	 * 
	 * @param packages
	 * @param type
	 * @return
	 */
	private static Package findCurrent(List<Package> packages, String type) {
		// Depth-first search: a package's children are searched before the package itself, so a
		// deeper match is returned first. Returns null when nothing matches.
		Package res = null;
		for (Package pack : packages) {
			if (pack.getChild() != null && pack.getChild().size() > 0) {
				res = findCurrent(pack.getChild(), type);
			}
			if (res != null) {
				return res;
			}
			if (type.equals(pack.getType())) {
				res = pack;
				return res;
			}
		}
		return res;
	}

}
