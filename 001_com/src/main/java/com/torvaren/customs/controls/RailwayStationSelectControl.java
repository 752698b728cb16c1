/*
 * Extends the inherited lookup by adding delivery customs office data when exactly one record was
 * found. Its customsCode is shortened if needed and written to deliveryCustomsOffice.code. The
 * matching name from CommonBorderCustomsClassifier goes to deliveryCustomsOffice.name, both on the
 * session form instance and in an extra Choice added to the shared definition. The inherited
 * current context and request fields supply the form and the global date.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

/**
 *  Контроллер берёт единственный найденный результат и в JSON обратно возвращает Код и Наименование таможни доставки.
 */
public class RailwayStationSelectControl extends SynchronizeControl{
	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception{
		
		// The standard result handling runs first, so the zero-match and many-match cases behave
		// exactly as in the superclass.
		super.createJSON(col, param, name);
		
		Form form = (Form)current.getSessionObject("_form");
		Instance in = form.getInstance();
		Type type = in.getType();
		
		if(col.size() == 1) {
			
			Instance sub = (Instance)col.iterator().next();

			Choice ch = new Choice();//сформируем результат

			// если что-то нашли, то подставим в код - значение Код, в заголовок - значение Наименование
			String customsCode = (String)Util.get(sub, "customsCode");
			if(customsCode != null && customsCode.length() > 0){
				// восьмизначный код с префиксом 112 или 398 сокращается до последних пяти знаков
				if(customsCode.length() == 8 && (customsCode.startsWith("112") || customsCode.startsWith("398"))){
					// Example: "11230010" has length 8 and starts with "112", so substring(3, 8)
					// gives "30010"; other codes are kept whole.
					customsCode = customsCode.substring(3, 8);
				}
				
				ch.add("deliveryCustomsOffice.code", "", customsCode, 0);
				Util.set(in, customsCode, "deliveryCustomsOffice.code");
				
				// По значению Код подставить наименование из справочника код - наименование
				String customsName = getCustomsName(current, type, customsCode);
				ch.add("deliveryCustomsOffice.name", "", customsName, 0);
				Util.set(in, customsName, "deliveryCustomsOffice.name");
				
			}else{
				// An empty or missing customsCode blanks both fields in the form and in the
				// Choice, so values from an earlier selection do not remain.
				ch.add("deliveryCustomsOffice.code", "", "", 0);
				Util.set(in, "", "deliveryCustomsOffice.code");
				ch.add("deliveryCustomsOffice.name", "", "", 0);
				Util.set(in, "", "deliveryCustomsOffice.name");
			}

			definition.addChoice(ch);
		}
	}

	/**
	 * Returns the name only when exactly one classifier record matches the code at the global
	 * date. No match or several matches both give "".
	 */
	private String getCustomsName(Context ctx, Type type, String code) {
		Date globalDate = Util.getGlobalDate(request);
		Instance ex = ctx.getTypeFactory().getType("CommonBorderCustomsClassifier").newInstance();
		Util.set(ex, code, "code");
		Util.set(ex, globalDate, "onDate");
		Util.set(ex, globalDate, "offDate");
		
		@SuppressWarnings("unchecked")
		Collection<Instance> col = ((PredictableType)ex.getType()).filterByExample("OnOffEquals", ex).getInstances();
		
		if(col.size() == 1) {
			return (String)Util.get((Instance)col.iterator().next(), "name");
		}else {
			return "";
		}
	}
}
