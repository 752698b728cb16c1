/*
 * Saves a controlled-price record and asks for confirmation when its key is already taken. If
 * "toSave" is present, the duplicate check is skipped and the edited instance is updated and
 * stored at once. Otherwise a scratch form with the proposed values is matched by the "Insert"
 * filter. When there is no match, or only the edited record matches, the record is saved. Any
 * other match stores a question naming the code and country, keeps the scratch form as
 * "modifiedForm" with isSystem false, and sets "op" to the classifier view.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class SaveUserTSCostClassifier implements Activity {

	@SuppressWarnings("unchecked")
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Form curr = (Form) ctx.getSessionObject("_form");
		final Form form = new Form(curr.getType(), curr.getType().newInstance());
		form.update(param);
		
		// Cleared first, so that a question left from an earlier request is not shown again after
		// this one.
		ctx.removeSessionObject("nonUniqueUserTSCostMessage");
		
		boolean isToSave = param.getParameterValue("toSave") != null;
		if (isToSave) {
			curr.update(param);
			curr.getInstance().store();
			return;
		}
		
		final boolean isNsi = param.getParameterValue("nsi") != null;
		
		PredictableType ct = (PredictableType) curr.getType();
		ct.setPageSize(10);

		PageableCollection<Instance> col = (PageableCollection<Instance>) ct.filterByExample("Insert", form.getInstance()).getInstances();
		if (col.size() == 0) {
			curr.update(param);
			curr.getInstance().store();
		} else if (col.size() == 1 && col.iterator().next().id().equals(curr.getInstance().id())) {
			curr.update(param);
			curr.getInstance().store();
		} else {
			ctx.putSessionObject("nonUniqueUserTSCostMessage", 
					"Код товара " 
					+ Format.c((Object) Util.get(form.getInstance(),"code"))
					+", страна происхождения " 
					+ Format.c((Object) Util.get(form.getInstance(),"countryAlpha2"))
					+ " уже содержит подконтрольную цену. Добавить новую запись в справочник?");
			// The request's toCreateInstance value is carried in the session next to the pending
			// form.
			ctx.putSessionObject("toCreateInstance", param.getParameterValue("toCreateInstance"));
			Util.set(form.getInstance(), false, "isSystem");
			ctx.putSessionObject("modifiedForm", form);
			if (isNsi){
				ctx.putObject("op", "classifier_nsi");
			}else{
				ctx.putObject("op", "classifier");
			}
		}
	}
}
