package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

/**
 * Контроллер на классификатор предыдущих таможенных режимов. Получает результаты поиска. Если результатов нет, выводит сообщение,
 * если их больше одного, требует фильтр. Если результат один, то заполняет по нему декларацию на сервере и сохраняет её.
 * @see PreviousRegimeControl
 */
public class PreviousRegimeRecCountryControl extends SynchronizeControl implements Control{
	/**
	 * Runs the same search as PreviousRegimeControl. The declaration is then filled through the
	 * overridden createJSON.
	 */
	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception{
		Date globalDate = Util.getGlobalDate(request);
		String name = param.getParameterValue("typeName");

		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		Instance dec = form.getInstance();
		Type type = dec.getType();
		ComponentAttribute attr = (ComponentAttribute)type.getAttribute("prevRegime");
		Instance curr = (Instance)Util.get(dec, "prevRegime");
		curr = Util.copy(curr, attr.getBasisType().newInstance());
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		
		String typeCode = Util.getDeclarationType(type);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("typeCode", typeCode);
		PredictableType ct = (PredictableType)curr.getType();
		ct.setPageSize(10);
		
		PageableCollection<Instance> col = (PageableCollection<Instance>)ct
			.filterByExample("TuningOnOff", curr, map).getInstances();
		createJSON(dec, col, param, name);
		// The declaration is stored after every search, including when nothing was found or a
		// filter is needed.
		dec.store();
		return definition;
	}
	
	/** 
	 * Производит обработку серверной стороны.\n
	 * Копирует в декларацию значения найденной записи для параметров с префиксом имени и добавляет их в JSON.
	 * @param dec Инстанс сохраняемый в базу.
	 * @param col Результаты фильтра
	 * @param param {@link Parameters}
	 * @param name Имя для фильтра
	 * @throws Exception
	 */
	protected void createJSON(Instance dec, Collection<Instance> col, Parameters param, String name) throws Exception{
		// Handles three outcomes. No match gives a message. Exactly one match is copied into the
		// declaration. Two or more set the need-filter flag and leave the declaration unchanged.
		if(col.size() == 0){
			definition.addMessage("\u0422\u0430\u043a\u043e\u0433\u043e \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u044f \u0432 \u043a\u043b\u0430\u0441\u0441\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0435 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e.");
		}else if(col.size() == 1){
			Instance in = col.iterator().next();
			Type type = in.getType();
			@SuppressWarnings("unchecked")
			Enumeration<String> en = param.getParametersNames();
			Choice ch = new Choice();
			while(en.hasMoreElements()){
				String el = en.nextElement();
				// Only request parameters under the "name." prefix are copied. Null names and all
				// other names are skipped.
				if(el == null || !el.startsWith(name+".")){
					continue;
				}
				// With name "prevRegime", the parameter "prevRegime.code" gives attrName "code".
				// The found record's "code" is then written to the declaration under
				// "prevRegime.code".
				String attrName = el.substring(el.indexOf(name+".")+(name+".").length());
				Object obj = Util.get(in, attrName);
				// This runs even when obj is null, so a field the record leaves empty is set to
				// null in the declaration.
				Util.set(dec, obj, el);
				Attribute attr = type.getAttribute(attrName);
				if(obj != null){
					String d = "";
					String[] desc = attr.getAnnotation("description");
					if(desc != null && desc.length > 0)d = desc[0];
					// Numbers go into the choice as they are. Every other non-null value is passed
					// through Format.c first. The label is the first "description" annotation, or
					// "" if there is none.
					if(obj instanceof Double || obj instanceof Float || obj instanceof Integer || obj instanceof BigDecimal)ch.add(el, d, obj, 0);
					else ch.add(el, d, Format.c(obj), 0);
				}
			}
			definition.addChoice(ch);
			// The page reloads after the single match is applied, so it shows the values written
			// on the server.
			definition.addRunAfter("getTop().work.workInside.location.reload(true)");
			return;
		}else definition.setNeedFilter(true);
	}
}
