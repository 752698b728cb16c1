/*
 * Copies container-number records between the wares of the declaration that owns the ware in the
 * session "_form", in one of two modes chosen by request parameters. With container ids in "ciid"
 * and no "ids" parameter, the selected containers are appended to every other ware. With "ids"
 * present, whatever its value, all containers of the first ware are appended to the current ware.
 * Each copy takes the next sortIndex of its target list and is stored before its owning ware.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class TDCopyContsActivity implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		ctx.getTypeFactory();
		Form form = (Form) ctx.getSessionObject("_form");

		Instance instance = form.getInstance();
		String[] iid = param.getParameterValues("ciid");
		String ids = param.getParameterValue("ids");

		// When neither parameter is sent, neither branch runs and nothing is copied.
		if ((iid != null) && (ids == null)) {
			Instance decl = (Instance) Util.get(instance, "declaration");
			Collection<Instance> wares = (Collection) Util.get(decl, "wares");

			for (Instance ware : wares) {
				// Skips the form's own ware, so only the other wares receive copies.
				if (ObjectUtils.equals(ware.id(), instance.id()))
					continue;
				Collection<Instance> containers = (Collection) Util.get(ware,
						"TDContainerNumber");
				Type type = getType(ware, "TDContainerNumber");

				for (int i = 0; i < iid.length; i++) {
					long id = Long.parseLong(iid[i]);
					Instance container = type.getInstance(id);

					Instance in = type.newInstance();
					Util.copyWithoutRef(container, in);

					// The size is read before the add, so a ware with two containers gives the
					// first copy sortIndex 3 and the next one 4.
					Integer sortInt = containers.size() + 1;
					Util.set(in, sortInt.shortValue(), "sortIndex");
					containers.add(in);

					in.store();
				}
				ware.store();
			}
			return;
		}

		if (ids != null) {
			Instance decl = (Instance) Util.get(instance, "declaration");
			Collection<Instance> wares = (Collection) Util.get(decl, "wares");

			// другой способоп получить первый элемент
			Instance ware = (Instance) wares.iterator().next();

			// When the current ware is itself the first one returned by the iterator, nothing is
			// copied and nothing is stored.
			if (!(ObjectUtils.equals(ware.id(), instance.id()))) {

				Collection<Instance> containers = (Collection) Util.get(ware,
						"TDContainerNumber");
				Collection<Instance> cur = (Collection) Util.get(instance,
						"TDContainerNumber");
				Type type = getType(instance, "TDContainerNumber");

				for (Instance container : containers) {
					Instance in = type.newInstance();
					Util.copyWithoutRef(container, in);

					Integer sortInt = cur.size() + 1;
					Util.set(in, sortInt.shortValue(), "sortIndex");
					cur.add(in);

					in.store();
				}
				instance.store();
				return;
			}
		}
	}

	private Type getType(Instance ware, String name) {
		Type wareType = ware.getType();
		Attribute attr = wareType.getAttribute(name);
		return (Type) attr.getValueType();
	}

}
