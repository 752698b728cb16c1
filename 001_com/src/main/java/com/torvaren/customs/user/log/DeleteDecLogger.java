/*
 * Logs the deletion of declarations whose ids arrive in the iid request parameters. It walks the
 * current page of the session filter and writes a DELETE journal row for each matching
 * declaration. DT and Fccp declarations also get a line in the payment commission log.
 */
package com.torvaren.customs.user.log;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class DeleteDecLogger implements Activity{

	public String getEventType() {
		return "DELETE";
	}

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Filter form = (Filter)ctx.getSessionObject("_form");
		Form userForm = (Form)request.getSession().getAttribute("_user");
		String user = (String)userForm.getValue("nick");
		LogSaver ls = new LogSaver();
		String[] iid = param.getParameterValues("iid");
		form.init();
	    while(form.hasNextOnPage()){
			form.nextOnPage();
			Instance declaration = form.getInstance();
			// Only rows shown on the current page are checked against the submitted ids.
			if(isExists(iid, declaration.id())){
	    		ls.saveLog(declaration, user, getEventType());
	    		if (Util.instanceOf(declaration, "DTDeclaration")
	    				|| Util.instanceOf(declaration, "FccpDeclaration")) {
					PaymentComissionLogger paymentComissionLog = new PaymentComissionLogger();
					paymentComissionLog.logDecDeletion(request, declaration, "DELETE_DECLARATION");
				}
	    	}
	    }
	}

	/**
	 * Scans the submitted ids linearly, and a null array returns false. Each entry is parsed as a
	 * Long, so a non-numeric id throws NumberFormatException.
	 */
	private boolean isExists(String[] iid, Long id) {
		for(int i=0;iid != null && i<iid.length;i++){
			if(id.equals(new Long(iid[i]))){
				return true;
			}
		}
		return false;
	}

}
