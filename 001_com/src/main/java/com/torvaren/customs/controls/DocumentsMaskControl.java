/*
 * Adds input mask data for a document number field to the inherited synchronisation response.
 * After the parent control runs, the instance it left is checked. Code "51" adds four number mask
 * variants and a client call to defineMask. The mask attribute is expanded against the form
 * instance, stored in the session under "mask" and sent to the page through setMask.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.MaskUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class DocumentsMaskControl extends SynchronizeControl {
	
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
						HttpServletResponse response, Parameters param) throws Exception {
		
		JSONDefinition json = super.control(ctx, mapping, request, response, param);
		
		Form form = (Form)ctx.getSessionObject("_form");
		Instance in = form.getInstance();
		// This is read after super.control, so it is the instance that call left as current.
		Instance cl = getInstance();
		
		String code = (String)Util.get(cl, "code");
		if (cl != null && (code != null) && "51".equals(code)) {
			Choice ch = new Choice();
			// These are four options for the same "number" field, indexed 0 to 3, and only the
			// first carries a label.
			ch.add("number","\u041d\u043e\u043c\u0435\u0440 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430<br>C1,C2,C3,C4","XX/XXX/\u04211X/XXXXXX/XXXXX", 0);  
			ch.add("number","","XX/\u04212X/XXXXXX/XXXXXXXXXX/XXXXX", 1);  
			ch.add("number","","XX/\u04213X/XXXXXX/XXXXXXXXXX/XXXXX", 2);  
			ch.add("number","","XX/\u04214X/XXXXXX/XXXXX", 3);  
			json.addChoice(ch);
			json.addRunAfter("getTop().work.workInside.defineMask()");
		}
		
		// When there is no mask attribute, an empty string is stored and sent, so setMask('')
		// still runs.
		String mask = (String)Util.get(cl, "mask");
		if (mask != null) {
			mask = MaskUtil.getMask((Instance)in, mask);
		}else{
			mask = "";
		}
		ctx.putSessionObject("mask", mask);
		
		json.addRunBefore(new StringBuilder().append("getTop().work.workInside.setMask('").append(mask).append("')").toString());
		return json;
	}
}
