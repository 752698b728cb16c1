/*
 * Takes the subject component named by the typeName parameter on the session form and looks up a
 * matching classifier record for the request's global date. Depending on the result it reuses that
 * record, updates it, or creates a new one. The form is updated from the parameters first, then a
 * copy of the component dated to that day serves as the filter example. The resulting collection
 * goes to the inherited createJSON.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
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

public class ExtForeignSubjectUpdateControl extends SynchronizeControl {

	@Override
	public JSONDefinition control(Context ctx,
			ActionMapping mapping,
			HttpServletRequest request,
			HttpServletResponse response,
			Parameters param) throws Exception {

		Date globalDate = Util.getGlobalDate( request );
		Form form = (Form) ctx.getSessionObject("_form");
	
		Instance in, curr, sub;
		String newName, newAddr, newForm, oldAddr, oldForm;

		String name = param.getParameterValue("typeName");
		// Read before form.update, so it holds the name the form had before this request; it
		// decides later whether the matched record is overwritten.
		String formOldName = (String)Util.get(form.getInstance(), name+".name");
		
		// внести изменения из парметров в экземпляр формы
		form.update(param);
		
		// When the inherited createByInstance reports true, the request ends here and the
		// inherited definition is returned without a lookup.
		if (createByInstance (ctx, response, param)) return definition;
		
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

		// без наименования поиск не выполняется
		String newNameTmp = (String)Util.get(form.getInstance(), name+".name");
		// Without a name the lookup is skipped and only the inherited definition is returned.
		if (newNameTmp == null) return definition;

		// фильтрация
		PredictableType ct = (PredictableType)curr.getType(); 
		ct.setPageSize(10);
		
		Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
		
		// Exactly one match reuses that record and zero matches create one; any other count
		// reaches createJSON as the filter returned it.
		if (col.size() == 1){
			// новые данные не вносятся - возвращаем существующие
			sub = (Instance)col.iterator().next();
			Boolean isSystem = (Boolean)Util.get(sub, "isSystem");
			// The flag is unboxed, so a matched record must carry a non-null isSystem; system
			// records are never changed here, but their country code is still passed on below.
			if (isSystem == false){
				// Read before the next line replaces the form's name with the record's name, so
				// this is the submitted name. Only when it equals the pre-request name, that is
				// when the name itself was not changed, are the non-empty, differing address and
				// form copied into the record and stored. Example: the old name is A and A is
				// submitted, with the address X unlike the record's, so the record gets X.
				newName = (String)Util.get(form.getInstance(), name+".name");
				Util.set(form.getInstance(), Util.get(sub, "name"), name+".name");

				//Если в качестве названия выбрано ранее введенное значение - то тогда произвести его замену
				if (newName != null && newName.equals(formOldName)){

					//Замена адреса
					newAddr = (String)Util.get(form.getInstance(), name+".address");
					oldAddr = (String)Util.get(sub, "address");
					if (newAddr != null && newAddr.length() > 0 && !newAddr.equals(oldAddr)){
						Util.set(sub, newAddr, "address");
					}

					//Замена формы
					newForm = (String)Util.get(form.getInstance(), name+".form");
					oldForm = (String)Util.get(sub, "form");
					if (newForm != null && newForm.length() > 0 && !newForm.equals(oldForm)){
						Util.set(sub, newForm, "form");
					}

					sub.store();
				}
			}

			//проверка на код страны
			String tmp = (String)Util.get(sub,"countryCode");
			if(tmp != null){

				// передача кода страны по зависимостям
				Choice choice = new Choice();
				// Sends the record's country code to the senderCountry02.code field of the page.
				choice.add("senderCountry02.code", "", tmp, 1);
				definition.addChoice(choice);
			}
			
		// создание нового экземпляра
		} else if (col.size() == 0){
			// взять текущий параметр (для отработки только зависимостей)
			String currName = param.getParameterValue("currentName");
			if (currName == null) currName = ""; // защита от возможного null
			// True when the request came from a name field; the submitted address is then ignored
			// and the new record gets an empty address.
			boolean isName = currName.endsWith(".name");

			// создаем новый экземпляр
			sub = ct.newInstance();
			newName = (String)Util.get(form.getInstance(), name + ".name");
			Util.set(sub, newName, "name");
			newAddr = isName ? null : (String)Util.get(form.getInstance(), name+".address");
			if (newAddr == null || newAddr.length() == 0){
				Util.set(sub, "", "address");
			} else {
				Util.set(sub, newAddr, "address");
			}

			Util.set(sub, globalDate, "onDate");
			// New records are marked as non-system, so later requests may update them through the
			// branch above.
			Util.set(sub, false, "isSystem");
			sub.store();
			col = new ArrayList<Instance>();
			col.add(sub);
		}

		createJSON(col, param, name);
		return definition;
	}
}
