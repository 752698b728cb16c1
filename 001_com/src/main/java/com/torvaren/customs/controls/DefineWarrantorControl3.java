/*
 * Reuses the parent's lookup but writes into bank502.code, bank502.name and bank502.address.
 */
package com.torvaren.customs.controls;

public class DefineWarrantorControl3 extends DefineWarrantorControl1 {

	protected String getBankName() {
		return "bank502";
	}

	protected String getWarrantName() {
		return "bank502.name";
	}

	protected String getWarrantAddress() {
		return "bank502.address";
	}
}
