/*
 * Sets or clears the marked flag on one control error from the context's ErrorContainer, and
 * answers with a compact JSON object reporting the outcome.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.error.ControlError;
import com.torvaren.ujs.engine.error.ErrorContainer;
import com.sdicons.json.model.JSONBoolean;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class MarkErrorActivity implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		
		JSONObject obj = new JSONObject();
		
		String rule = param.getParameterValue("rule");
		String mark = param.getParameterValue("mark");
		
		ErrorContainer container = ctx.getErrorContainer();
		// The rule parameter is used as the error id; an unknown id yields state false and changes
		// nothing.
		ControlError error = container.getErrorById(rule);
		
		if(error != null) {
			// Only the exact string "true" marks the error; any other value, including null,
			// clears the mark.
			error.setMarked("true".equals(mark));
			obj.getValue().put("state", new JSONBoolean(true));
			// The reply echoes the flag read back from the error, together with its rule.
			obj.getValue().put("marked", new JSONBoolean(error.isMarked()));
			obj.getValue().put("rule", new JSONString(error.getRule()));
		}
		else {
			obj.getValue().put("state", new JSONBoolean(false));
		}
		
		response.setHeader("Content-type","text//xml; charset=\"cp1251\"");
	    // The JSON is printed directly with no XML wrapper, and the writer is then closed.
	    response.getWriter().print(obj.render(false));
	    response.getWriter().close();
		
	}

}
