/*
 * Reuses the parent's lookup unchanged but writes to bank502.code, warrantName502 and
 * warrantAddress502.
 */
package com.torvaren.customs.controls;

public class DefineWarrantorControl2 extends DefineWarrantorControl1 {

	protected String getBankName() {
		return "bank502";
	}

	protected String getWarrantName() {
		return "warrantName502";
	}

	protected String getWarrantAddress() {
		return "warrantAddress502";
	}
}
