/*
 * Journal logger that tags the form's declaration with the UNLOAD_XML event.
 */
package com.torvaren.customs.user.log;

public class ConvertXmlLogger extends CommonLogger {

	@Override
	public String getEventType() {
		return "UNLOAD_XML";
	}

}
