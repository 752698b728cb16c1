/*
 * Looks up a subject classifier record by the code entered on the session form for the request's
 * global date. It then reuses that record, updates it from the form, or creates it when the code
 * passes Util.checkUUID. The form is updated from the parameters first, and a request without a
 * code stops there. The code held before the update decides whether a matched record takes the
 * form's name, address and form values.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class ExtSubjectUpdateControl extends SynchronizeControl {

	@Override
	public JSONDefinition control(Context ctx,
			ActionMapping mapping,
			HttpServletRequest request,
			HttpServletResponse response,
			Parameters param) throws Exception {

		Date globalDate = Util.getGlobalDate( request );
		Form form = (Form) ctx.getSessionObject("_form");
	
		Instance in, curr, sub;
		String newName, newAddr, newForm, newCode;

		String name = param.getParameterValue("typeName");
		// Captured before form.update, so it is the code the form showed before this request.
		String formOldCode = (String)Util.get(form.getInstance(), name+".code");
		
		// внести изменения из парметров в экземпляр формы
		form.update(param);
		
		if (createByInstance (ctx, response, param)) return definition;

		
		//Проверка на заполненность кода (значит метод вызван для создания записи/замены существующей)
		newCode = (String)Util.get(form.getInstance(), name+".code");
		// A null code means there is nothing to create or replace, so only the inherited
		// definition is returned.
		if (newCode == null) return definition;
		
		// получить текущий экземпляр компонента
		in = form.getInstance();
		Type type = in.getType();
		ComponentAttribute attr = (ComponentAttribute) type.getAttribute(name);
		curr = (Instance) Util.get(in, name );

		// создать копию
		curr = Util.copy(curr, attr.getBasisType().newInstance());

		// установка дат для поиска экземпляров новой версии за текущую дату
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");

		// фильтрация
		PredictableType ct = (PredictableType)curr.getType(); 
		ct.setPageSize(10);
		
		Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
		
		if (col.size() == 1){
			// новые данные не вносятся - возвращаем существующие
			sub = (Instance)col.iterator().next();
			Boolean isSystem = (Boolean)Util.get(sub, "isSystem");
			// The flag is unboxed, so a matched record must have a non-null isSystem; system
			// records are left as they are.
			if (isSystem == false){

				Util.set(form.getInstance(), Util.get(sub, "code"), name+".code");
				//Замена данных только в том случае, если код равен предыдущему
				newCode = (String)Util.get(form.getInstance(), name+".code");
				if (newCode != null && newCode.equals(formOldCode)){

					newName = (String)Util.get(form.getInstance(), name+".name");
					if (newName != null && newName.length() > 0){
						Util.set(sub, newName, "name");
					}

					newAddr = (String)Util.get(form.getInstance(), name+".address");
					if (newAddr != null && newAddr.length() > 0){
						Util.set(sub, newAddr, "address");
					}

					newForm = (String)Util.get(form.getInstance(), name+".form");
					if (newForm != null && newForm.length() > 0){
						Util.set(sub, newForm, "form");
					}

					sub.store();
				}
			}
		// создание нового экземпляра
		} else if (col.size() == 0){
			// взять текущий параметр (для отработки только зависимостей)
			String currName = param.getParameterValue("currentName");
			if (currName == null) currName = ""; // защита от возможного null
			// True when the request came from a code field; the new record then gets an empty name
			// and address instead of the form's values.
			boolean isCode = currName.endsWith(".code");

			newCode = (String)Util.get(form.getInstance(), name+".code");

			// проверка правильности заполнения УНН при добавлении нового экземпляра
			if (Util.checkUUID(newCode)) {
				// создаем новый экземпляр если УНН корректно сформирован
				sub = ct.newInstance();
				Util.set(sub, newCode, "code");

				newName = isCode ? null : (String)Util.get(form.getInstance(), name + ".name");
				if (newName == null || newName.length() == 0){
					Util.set(sub, "", "name");
				} else {
					Util.set(sub, newName, "name");
				}

				newAddr = isCode ? null : (String)Util.get(form.getInstance(), name+".address");
				if (newAddr == null || newAddr.length() == 0){
					Util.set(sub, "", "address");
				} else {
					Util.set(sub, newAddr, "address");
				}

				Util.set(sub, globalDate, "onDate");
				Util.set(sub, false, "isSystem");
				sub.store();
				col = new ArrayList<Instance>();
				col.add(sub);
			} else {
				// On a malformed code nothing is stored, and the still empty filter result goes to
				// createJSON together with this message.
				definition.addMessage("Формат УНН имеет неправильную структуру. \n Значение не было внесено в классификатор.");
			}
		}
		createJSON(col, param, name);
		return definition;
	}
}
