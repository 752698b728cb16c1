/*
 * Copies containers between the wares of the current declaration in one of two modes chosen by
 * request parameters. With ciid set and ids absent, each listed container is copied into every
 * other ware. With ids present, all containers of the declaration's first ware are copied into the
 * current ware. Copies are new instances filled by copyWithoutRef and appended with the next
 * sortIndex after the collection size; each copy is stored, followed by the ware that owns it.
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

public class DTCopyContsActivity implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping,HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		ctx.getTypeFactory();
		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();
		
		String[] iid = param.getParameterValues("ciid"); /* идентификаторы контейнеров */
		String ids = param.getParameterValue("ids");

		// ids takes precedence: when both parameters are present the second branch runs, and with
		// neither nothing happens.
		if (iid != null && ids == null) {
			// текущая декларация
			Instance decl = (Instance) Util.get(instance, "declaration");

			// все товары в декларации
			Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
			for (Instance ware : wares) {

				if (ObjectUtils.equals(ware.id(), instance.id())) {
					// не копируем контейнеры в текущий товар
					continue;
				}

				// контейнеры определённого товара
				Collection<Instance> containers = (Collection<Instance>) Util.get(ware,"DTContainerNumber");

				// тип сущности
				Type type = getType(ware, "DTContainerNumber");

				// Source containers are loaded by id through the target ware's element type, so
				// the same ciid list is copied into each ware.
				for (int i = 0; i < iid.length; i++) {
					// получить контейнер для копирования
					long id = Long.parseLong(iid[i]);
					Instance container = type.getInstance(id);
					// создать и скопировать свойства
					Instance in = type.newInstance();
					Util.copyWithoutRef(container, in);

					// задать порядковый номер
					Integer sortInt = containers.size() + 1;
					// Appending to a collection of 2 gives sortIndex 3; existing indexes are not
					// renumbered.
					Util.set(in, sortInt.shortValue(), "sortIndex");

					// добавить к текущему набору
					containers.add(in);

					// сохранить
					in.store();
				}

				ware.store();
			}
		} else if (ids != null) {
			// Only the presence of ids matters here; its value is never parsed.
			Instance decl = (Instance) Util.get(instance, "declaration");

			Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
			// The first ware is whatever the wares iterator returns first.
			Instance ware = wares.iterator().next();

			if (ObjectUtils.equals(ware.id(), instance.id())) {
				// текущий товар и есть первый - копировать нечего
			} else {

				// контейнеры первого товара
				Collection<Instance> containers = (Collection<Instance>) Util.get(ware, "DTContainerNumber");
				// текущие контейнеры
				Collection<Instance> cur = (Collection<Instance>) Util.get(instance, "DTContainerNumber");

				// тип сущности
				Type type = getType(instance, "DTContainerNumber");

				for (Instance container : containers) {
					// создать и скопировать свойства
					Instance in = type.newInstance();
					Util.copyWithoutRef(container, in);

					// задать порядковый номер
					Integer sortInt = cur.size() + 1;
					// Numbering follows the current ware's own count, so the copies come after its
					// existing containers.
					Util.set(in, sortInt.shortValue(), "sortIndex");

					// добавить к текущему набору
					cur.add(in);

					// сохранить
					in.store();
				}

				instance.store();
			}
		}

	}

	private Type getType(Instance ware, String name) {
		Type wareType = ware.getType();
		Attribute attr = wareType.getAttribute(name);
		return attr.getValueType();
	}

}
