package com.torvaren.customs.controls.utilization;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Контроль для словаря UTRatesClassifier. <br/> Контроль <tt>UtilizationStandard</tt> предзаполняет
 * поле <tt>transpCategory.code</tt>. <br/> Если множество из словаря состоит из
 * одной записи, то предзаполняем категорию.
 * 
 */
public class UtilizationStandardControl extends SynchronizeControl {
	
	/**
	 * Вызов контроля для JSON
	 * @param ctx Тип Context.
	 * @param mapping Каркас струтса.
	 * @param request HttpServletRequest.
	 * @param response HttpServletResponse.
	 * @param param Параметры.
 	 */
	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		// Delegates unchanged; all the logic is in createJSON.
		return super.control(ctx, mapping, request, response, param);
	}

	/**
	 * Вызов контроля для JSON и предзаполнение поля <tt>transpCategory.code</tt>.
	 * @param col Коллекция данных из словаря.
	 * @param param Параметры.
	 * @param name Поле, для которого нужно сделать данные.
	 * @throws Exception В случае ошибки.
	 * @see {@link com.torvaren.customs.controls.SynchronizeControl#createJSON(Collection, Parameters, String)}
	 */
	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		// The parent's data is built first, and the category choice is added after it.
		super.createJSON(col, param, name);
		// The category is filled only when the dictionary gives exactly one record. With zero or
		// several records the current category is kept.
		if (col.size() == 1) { // один tops
			String category = (String) Util.get((Instance) col.iterator().next(), "categoryCode");
			Form f = (Form) current.getSessionObject("_form");
			// The form instance, the returned choice and param all receive the same category, so
			// none of them lags behind the others.
			Util.set(f.getInstance(), category, "transpCategory.code");
			Choice ch = new Choice();
			ch.add("transpCategory.code", "", category, 0);
			definition.addChoice(ch); // для записи в форму
			param.put("transpCategory.code", category);
		}
	}

}
