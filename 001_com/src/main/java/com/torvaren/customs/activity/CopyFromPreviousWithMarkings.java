/*
 * Copies the inherited attributes from the previous marking and also its description, which is
 * appended last.
 */
package com.torvaren.customs.activity;

public class CopyFromPreviousWithMarkings extends CopyFromPrevious {

	protected String[] getAttributes() {
		String[] tmp = super.getAttributes();
		String[] attrs = new String [tmp.length+1];

		for (int i=0; i<tmp.length; i++) {
			attrs[i] = tmp[i];
		}
		attrs[tmp.length] = "description";

		return attrs;
	}

}
