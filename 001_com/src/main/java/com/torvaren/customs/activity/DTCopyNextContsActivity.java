/*
 * Copies the containers listed by id in the ciid parameter into every ware of the same declaration
 * whose wareIndex is greater than the current ware's. Each container is loaded through the current
 * ware's container element type and copied into a new instance with the target ware's next
 * sortIndex. Each copy is stored, and the target ware is stored after its copies.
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

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class DTCopyNextContsActivity implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping,HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		ctx.getTypeFactory();
		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();
		
		String[] iid = param.getParameterValues("ciid"); /* идентификаторы контейнеров */
		// ind must be set whenever ciid is present, since it is unboxed for each ware compared.
		Short ind = (Short)Util.get(instance, "wareIndex");

		if (iid != null) {
			// текущая декларация
			Instance decl = (Instance) Util.get(instance, "declaration");

			// все товары в декларации
			Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
			for (Instance ware : wares) {
				// With current index 3, wares 1 to 3 are skipped and 4 onward receive copies.
				if (((Short)Util.get(ware, "wareIndex")).shortValue() <= ind.shortValue()) continue;

				// контейнеры текущего и следующего товара
				Collection<Instance> collection = (Collection<Instance>) Util.get(instance, "DTContainerNumber");
				Collection<Instance> cur = (Collection<Instance>) Util.get(ware, "DTContainerNumber");

				// тип сущности
				Type type = getType(instance, "DTContainerNumber");

				for (int i = 0; i < iid.length; i++) {
					// получить контейнер для копирования
					long id = Long.parseLong(iid[i]);
					Instance document = type.getInstance(id);
					// создать и скопировать свойства
					Instance in = type.newInstance();
					Util.copyWithoutRef(document, in);

					// задать порядковый номер
					Integer sortInt = cur.size() + 1;
					Util.set(in, sortInt.shortValue(), "sortIndex");

					// добавить к текущему набору
					cur.add(in);

					// сохранить
					in.store();
				}

				ware.store();
			}
		}
	}

	private Type getType(Instance ware, String name) {
		Type wareType = ware.getType();
		Attribute attr = wareType.getAttribute(name);
		return attr.getValueType();
	}

}
