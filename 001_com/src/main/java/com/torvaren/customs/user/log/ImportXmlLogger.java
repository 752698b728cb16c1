/*
 * Writes LOAD_XML journal rows in two ways: as an activity that reads the session form, or through
 * the static log method for a declaration and user form passed in directly.
 */
package com.torvaren.customs.user.log;

import com.torvaren.ujs.engine.tag.Form;

import org.configurator.Instance;

public class ImportXmlLogger extends CommonLogger {

	@Override
	public String getEventType() {
		return "LOAD_XML";
	}

	public static void log(Instance declaration, Form user) throws Exception {
		String userName = (String)user.getValue("nick");
		LogSaver ls = new LogSaver();
		ls.saveLog(declaration, userName, "LOAD_XML");
	}
}
