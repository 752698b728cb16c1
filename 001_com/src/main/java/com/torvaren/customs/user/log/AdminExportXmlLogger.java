/*
 * Records an admin export in the work journal. Unlike the shared logger, it takes the declaration
 * from the session user form rather than the context form, and it writes the user as the nick
 * joined to the request's hostName parameter.
 */
package com.torvaren.customs.user.log;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Логи по работе администратора ТД
 */
public class AdminExportXmlLogger extends CommonLogger {
	/**
	 * Пользователь записывается в журнал как "ник/имя хоста".
	 */
	@Override
	public void process(Context ctx,ActionMapping mapping,
			HttpServletRequest request,HttpServletResponse response,
			Parameters param) throws Exception {
		Form userForm = (Form)request.getSession().getAttribute("_user");
		Instance declaration = userForm.getInstance();
		if(declaration != null){
			// For nick "ivan" and hostName "pc1", the journal user is "ivan/pc1". Nothing is
			// written when the user form has no instance.
			StringBuilder builder = new StringBuilder((String)userForm.getValue("nick"));
			builder.append("/").append(param.getParameterValue("hostName"));
			LogSaver ls = new LogSaver();
			ls.saveLog(declaration, builder.toString(), getEventType());
    	}
		
		System.out.println();
	}

	@Override
	public String getEventType() {
		return "ADMIN_EXPORT_XML";
	}
}
