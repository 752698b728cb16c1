/*
 * Journal logger that tags the form's declaration with the CREATE event.
 */
package com.torvaren.customs.user.log;

public class CreateDecLogger extends CommonLogger {

	@Override
	public String getEventType() {
		return "CREATE";
	}

}
