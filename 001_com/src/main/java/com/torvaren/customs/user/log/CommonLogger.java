/*
 * Base activity for the journal loggers. Subclasses supply only the event type, while process
 * finds the declaration form in the session, reads the user nick and passes both to LogSaver.
 */
package com.torvaren.customs.user.log;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public abstract class CommonLogger implements Activity{
	public abstract String getEventType();

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
    	// If the current context holds no form, its parent is used instead. Only one level up is
    	// tried.
    	if(ctx.getSessionObject("_form") == null) {
    		ctx = ctx.getParent();
    	}
		Form form = (Form)ctx.getSessionObject("_form");
		Instance declaration = form.getInstance();
		if(declaration != null){
	    	Form userForm = (Form)request.getSession().getAttribute("_user");
	    	String user = (String)userForm.getValue("nick");
			LogSaver ls = new LogSaver();
			ls.saveLog(declaration, user, getEventType());
    	}
	}

}
