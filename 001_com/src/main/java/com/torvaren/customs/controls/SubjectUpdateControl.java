/*
 * Updates a counterparty reference field on the session form. It saves the field's code before the
 * request parameters are applied. If the "iid" lookup has not already answered, it searches the
 * reference list at the global date with the "OnOffInsert" filter, using the form's values as the
 * example. With exactly one match that is not a system entry, it puts the stored code back into
 * the form; if the submitted code equals the earlier one, it also copies any non-empty name and
 * address into the match and stores it. With no match and a code that passes Util.checkUUID, it
 * creates and stores a new entry. The result set then goes to the inherited createJSON, which
 * writes the shared definition.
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

/**
 * Сохраняем котнрагетна в локальной базе декларанта (Если его там еще
 * нет)
 */
public class SubjectUpdateControl extends SynchronizeControl {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Date globalDate = Util.getGlobalDate(request);
		Form form = (Form) ctx.getSessionObject("_form");
		String name = param.getParameterValue("typeName");
		// This is read before form.update so it can later be compared with the code the request
		// submits.
		String formOldCode= (String)Util.get(form.getInstance(), name+".code");
		form.update(param);
		// When "iid" names an existing entry, the parent has already written the JSON for it, so
		// the search is skipped.
		if (createByInstance(ctx, response, param)) {
			return definition;
		}
		Instance in = form.getInstance();
		Type type = in.getType();
		ComponentAttribute attr = (ComponentAttribute) type.getAttribute(name);
		Instance curr = (Instance) Util.get(in, name);
		// The form's component is copied into a fresh basis-type instance that serves as the
		// filter example, so setting its dates leaves the form untouched.
		curr = Util.copy(curr, attr.getBasisType().newInstance());
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		PredictableType ct = (PredictableType) curr.getType();
		ct.setPageSize(10);
		// Only zero or one results are handled here; with more, col passes unchanged to
		// createJSON, which sets needFilter.
		Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
		if (col.size() == 1) {
			Instance sub = col.iterator().next();
			Boolean isSystem=(Boolean)Util.get(sub, "isSystem");
			if (!isSystem){
				// Заменим изменение код в форме (чтоб при сохранении он в базе не изменялся)
				String newCode=(String)Util.get(form.getInstance(), name+".code");
				// The form's code is replaced by the stored entry's code, so saving the form does
				// not change it.
				Util.set(form.getInstance(),Util.get(sub, "code"),name+".code");
				// For example, old code "A" and submitted "A" updates name and address, while
				// submitted "B" stores nothing.
				if (newCode!=null && newCode.equals(formOldCode)){
					// Проводим синхронизация если новый код = старому коду
					String newName=(String)Util.get(form.getInstance(), name+".name");
					if (newName!=null && newName.length()>0){
						Util.set(sub, newName, "name");
					}
					String newAddr=(String)Util.get(form.getInstance(), name+".address");
					if (newAddr!=null && newAddr.length()>0){
						Util.set(sub, newAddr, "address");
					}
					sub.store();
				}	
			}	
		}else if (col.size() == 0) {
		    String currName=param.getParameterValue("currentName");
		    if (currName==null){
		        currName="";
		    }
			// кода нет в базе создаем его
			boolean isCode=currName.endsWith(".code");
			String code=(String)Util.get(form.getInstance(), name+".code");
			if (Util.checkUUID(code)){
				Instance sub=ct.newInstance();
				Util.set(sub, code, "code");
				// если вручную меняет код то имя свое не должно измениться
				String newName=(isCode)?null:(String)Util.get(form.getInstance(), name+".name");
				if (newName==null || newName.length()==0){
					Util.set(sub, "", "name");
				}else{
					Util.set(sub, newName, "name");
				}
				String newAddr=(isCode)?null:(String)Util.get(form.getInstance(), name+".address");
				if (newAddr==null || newAddr.length()==0){
					Util.set(sub, "", "address");
				}else{
					Util.set(sub, newAddr, "address");
				}
				Util.set(sub, globalDate, "onDate");
				Util.set(sub, false, "isSystem");
				sub.store();
				// col is replaced so that createJSON reports the new entry rather than its
				// not-found message.
				col=new ArrayList<Instance>();
				col.add(sub);
			}else{
				// col stays empty here, so createJSON also adds its not-found message after this
				// one.
				definition.addMessage("Формат УНН имеет неправильную структуру. \n Значение не было внесено в классификатор.");
			}
		}
		createJSON(col, param, name);
		return definition;
	}
}
