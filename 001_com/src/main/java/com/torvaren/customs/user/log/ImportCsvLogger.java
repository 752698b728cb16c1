/*
 * Journal logger that tags the form's declaration with the IMPORT_CSV event.
 */
package com.torvaren.customs.user.log;

public class ImportCsvLogger extends CommonLogger {

	@Override
	public String getEventType() {
		return "IMPORT_CSV";
	}

}
