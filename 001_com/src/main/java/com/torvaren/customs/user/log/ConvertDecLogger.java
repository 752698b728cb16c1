/*
 * Writes one CONVERT journal row for each declaration in the collection, all under the user form's
 * nick. Each row uses a fresh LogSaver.
 */
package com.torvaren.customs.user.log;

import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

public class ConvertDecLogger {

	public static void log(Collection<Instance> declList, Form user) throws Exception{
		String userName = (String)user.getValue("nick");
		for(Instance declaration : declList){
    		LogSaver ls = new LogSaver();
    		ls.saveLog(declaration, userName, "CONVERT");
    	}
	}

}
