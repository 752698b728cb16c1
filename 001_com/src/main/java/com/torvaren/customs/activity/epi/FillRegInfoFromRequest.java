/*
 * Looks up the Request record whose fileGuid equals the declaration's uniqueKey. When exactly one
 * record is found and it has a registration number, that number is written into the declaration's
 * regNumberEpi field.
 */
package com.torvaren.customs.activity.epi;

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
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class FillRegInfoFromRequest implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form"); 
		Instance dec = form.getInstance();
		String fileGuid = (String) (Util.get(dec, "uniqueKey"));
		Instance inRequest = getRequestByFileGuid(ctx.getTypeFactory(), fileGuid);
		if (inRequest != null) {
			String regNo = (String)Util.get(inRequest, "regNo");
			Date dateReg = (Date)Util.get(inRequest, "dateReg");
			String appNo = (String)Util.get(inRequest, "appNo");
			Date dateApp = (Date)Util.get(inRequest, "dateApp");
			// A null regNo leaves any existing regNumberEpi value untouched.
			if (regNo != null) {
				Util.set(dec, regNo, "regNumberEpi");
			}
		}
	}
	
	/**
	 * Runs the ByFileGuid example filter on the Request type. Zero matches and several matches
	 * both return null, so an ambiguous key never fills the field.
	 */
	private Instance getRequestByFileGuid(TypeFactory typeFac, String fileGuid) {
		PredictableType type = (PredictableType)typeFac.getType("Request");
		Instance example = type.newInstance();
		Util.set(example, fileGuid, "fileGuid");
		Collection<Instance> col = type.filterByExample("ByFileGuid", example).getInstances();
		return col.size() == 1 ? col.iterator().next() : null;
	}

}
