/*
 * Runs the inherited lookup and, if it produced any choice, writes the selected sender country
 * code onto the sender firm's record. The sender is found by copying the form's sender into a
 * fresh instance of its basis type, bounding it by the global date and filtering with OnOffInsert;
 * exactly one match is needed. Firms flagged isSystem are left unchanged.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

/*
 * Обновляет код страны отправителя у соответствующей фирмы, если фирма не системная.
 */
public class CountryForeignSubjectUpdateControl extends SynchronizeControl {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		super.control(ctx, mapping, request, response, param);
		
		// No choices means the lookup gave nothing to apply, so the firm is not touched and the
		// parent's definition is returned.
		if (this.definition.getChoices().size()==0) return this.definition;
		Date globalDate = Util.getGlobalDate(request);
		Form form = (Form)ctx.getSessionObject("_form");
		// The form is refreshed from param so that senderCountry02.code, read below, matches this
		// request.
		form.update(param);
		Instance in = form.getInstance();
		Type type = in.getType();
		
		ComponentAttribute attr = (ComponentAttribute) type.getAttribute("sender");
		
		//Обновление данных о фирме отправителе
		Instance curr = (Instance)Util.get(in, "sender");
		curr  = Util.copy(curr, attr.getBasisType().newInstance());
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		PredictableType ct = (PredictableType) curr.getType();
		// The page size caps the query, and the single-match check below then decides whether to
		// update.
		ct.setPageSize(10);
		Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
		if(col.size() == 1) {
			Instance sub = col.iterator().next();			
			Boolean isSystem = (Boolean)Util.get(sub, IS_SYSTEM);
			if(!isSystem){
				Util.set(sub, Util.get(in, "senderCountry02.code"), "countryCode");
				// store persists the new country code on the firm record itself, not only on the
				// current document.
				sub.store();
			}
		}
		return definition;
	}
}
