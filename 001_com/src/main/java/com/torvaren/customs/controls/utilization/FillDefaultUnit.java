package com.torvaren.customs.controls.utilization;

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

/**
 * При выборе заполнения поля количество/кол-во по акцизу предзаполняются единицы.
 * <p/>
 * Если введено количество, то заполняем единицу измерения - 111 См3.
 * <p/>
 * Если введено количество по акцизу, то заполняем единицу измерения по акцизу
 * (на форме - 168 т).
 * 
 */
public class FillDefaultUnit implements Control {

	/**
	 * Получает с формы выбранное поле и заполнение данных на форме.
	 * 
	 * @param ctx
	 *            Тип Context.
	 * @param mapping
	 *            Каркас струтса.
	 * @param request
	 *            HttpServletRequest.
	 * @param response
	 *            HttpServletResponse.
	 * @param param
	 *            Параметры.
	 * @return JSON definition.
	 */
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();

		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();

		// Name of the field the user has just filled. Only "quantity" and "exciseQuantity" cause
		// any change.
		String field = param.getParameterValue("currentName");

		if ("quantity".equals(field)) {
			Util.set(ware, "111", "unit.code");
			Util.set(ware, "СМ3", "unit.short");

			// The choice sends the same code and short name back to the form fields.
			Choice ch = new Choice();
			ch.add("unit.code", "", "111", 0);
			ch.add("unit.short", "", "СМ3", 0);
			def.addChoice(ch);
			
		}
		else if ("exciseQuantity".equals(field)) {
			Util.set(ware, "117", "unitExcise.code");
			Util.set(ware, "ТПМ", "unitExcise.short");

			Choice ch = new Choice();
			ch.add("unitExcise.code", "", "168", 0);
			ch.add("unitExcise.short", "", "Т", 0);
			def.addChoice(ch);
		}
		
		// For any other field name the units stay as they are and the definition is empty.
		return def;

	}
}
