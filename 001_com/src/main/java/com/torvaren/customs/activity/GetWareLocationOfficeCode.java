/*
 * Puts into the session a form for the goods location classifier entry that matches the license
 * number of the parent form's location. An example entry carries the license number and uses the
 * request's global date as both its on and its off date, and it is filtered with Equals. The first
 * match is used; otherwise the example is completed, stored and used as a new entry.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class GetWareLocationOfficeCode implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		Date globalDate = Util.getGlobalDate(request);
		Form form = (Form) ctx.getParent().getSessionObject("_form");
		Instance in = form.getInstance();

		String licenseNumber = (String) Util.get(in, "location.licenseNumber");
		Type type = ctx.getTypeFactory().getType("GoodsLocationClassifier");
		if (licenseNumber != null) {
			Instance loc = type.newInstance();
			Util.set(loc, licenseNumber, "licenseNumber");
			Util.set(loc, globalDate, "onDate");
			Util.set(loc, globalDate, "offDate");

			Collection<Instance> col = ((PredictableType) type).filterByExample("Equals", loc).getInstances();
			if (col.size() != 0) {
				Instance curr = col.iterator().next();
				ctx.putSessionObject("_form", new Form(type, curr));
			} else {
				// A new entry gets a far-future off date and is marked as not system before it is
				// stored.
				Util.set(loc, Util.getDate("01.01.2100"), "offDate");
				Util.set(loc, false, "isSystem");
				loc.store();
				ctx.putSessionObject("_form", new Form(type, loc));
			}
		} else {
			// Without a license number the session form is removed, so no form is left for this
			// context.
			ctx.removeSessionObject("_form");
		}
	}
}
