/*
 * Journal logger that tags the form's declaration with the PRINT event.
 */
package com.torvaren.customs.user.log;

public class ReportTxtLogger extends CommonLogger {

	@Override
	public String getEventType() {
		return "PRINT";
	}

}
