/*
 * Builds a TsCostObject for a ware chosen by the "iid" request parameter and stores it as the
 * session object "data". The ware type is the child type named "wares" on the grandparent
 * context's form. From that ware, the code is written into the cost object and into param, and the
 * country code is written into this context's session. The long name is then looked up through the
 * "OnOff" filter of NomenclatureClassifier, and it is set only when exactly one entry matches.
 */
package com.torvaren.customs.tscost.activity;

import com.torvaren.customs.tscost.TsCostObject;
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

public class CurrentFromValidation implements Activity {
	public void process(Context ctx, ActionMapping mapping,
		HttpServletRequest request, HttpServletResponse response,
		Parameters param) throws Exception {

		TsCostObject tc = new TsCostObject();
		Date date = Util.getGlobalDate(request);
		tc.setDate(date);

		Form declForm = (Form) ctx.getParent().getParent().getSessionObject("_form");
		// The wares type name is read from the form, so this works for whichever declaration type
		// the form holds.
		String wareTypeName = declForm.getChildTypeName("wares");

		Type wareType = ctx.getTypeFactory().getType(wareTypeName);
		String iid = param.getParameterValue("iid");
		try {
			// new Long throws NumberFormatException when iid is null or not numeric, and the catch
			// below handles that case. Other exceptions from getInstance propagate out of process.
			Instance ware = (Instance) wareType.getInstance(new Long(iid));
			tc.setNomenclature((String) Util.get(ware, "nomenclature.code"));
			// Also exposes the code through param under the same key.
			param.put("nomenclature.code", Util.get(ware, "nomenclature.code"));     

			ctx.putSessionObject("country.alpha2", Util.get(ware, "country.alpha2"));
		} catch (NumberFormatException e) {
			// missing or invalid ware id: continue without a nomenclature
		}

		// Runs even when the ware id was invalid, in which case the example carries whatever
		// nomenclature the new TsCostObject had.
		Type nomType = ctx.getTypeFactory().getType("NomenclatureClassifier");
		Instance inst = nomType.newInstance();
		Util.set(inst, tc.getNomenclature(), "code");
		Util.set(inst, tc.getDate(), "onDate");
		Util.set(inst, tc.getDate(), "offDate");

		PredictableType pt = (PredictableType) nomType;
		Collection<Instance> coll = (Collection<Instance>) pt.filterByExample("OnOff", inst).getInstances();

		// Zero or several matches leave the nomenclature name unset.
		if (coll.size() == 1) {
			Instance tmp = coll.iterator().next();
			String longName = (String) Util.get(tmp, "longName");
			tc.setNomenclatureName(longName);
		}

		ctx.putSessionObject("data", tc);
	}
}
