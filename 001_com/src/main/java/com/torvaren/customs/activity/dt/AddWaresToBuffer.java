/*
 * Saves the ware ids from the iid parameter in the HTTP session as a buffer, together with the
 * type name of the declaration's wares attribute. Both session keys are removed first, and they
 * are set again only when iid is present.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class AddWaresToBuffer implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		HttpSession session = request.getSession();
		// The keys are cleared before the null check, so a call without iid empties the buffer
		// instead of keeping an earlier selection.
		session.removeAttribute("session.warebuffer");
		session.removeAttribute("session.waretype");
		
		String ids = param.getParameterValue("iid");
		Form form = (Form) ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
		// The name comes from the type metadata of the wares attribute, so it is found even when
		// the declaration has no wares.
		Type type = dec.getType().getAttribute("wares").getValueType();
		String wareType = type.getName();
		
		// The ids stay as the raw parameter string and are not split or parsed here.
		if(ids != null) {
			session.setAttribute("session.warebuffer", ids);
			session.setAttribute("session.waretype", wareType);
		}
	}
	
}
