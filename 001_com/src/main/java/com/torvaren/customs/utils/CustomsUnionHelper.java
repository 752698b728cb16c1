/*
 * Tells whether a declaration instance is one of five declaration types; for any other type, the
 * answer is false.
 */
package com.torvaren.customs.utils;

import com.torvaren.customs.util.Util;

import org.configurator.Instance;

public class CustomsUnionHelper {

	public static boolean isCustomsUnion(Instance declarationInstance) {
		// Each check is Util.instanceOf against a type name, so the first match short-circuits the
		// rest.
		if (Util.instanceOf(declarationInstance, "TDDeclaration") ||
		    Util.instanceOf(declarationInstance, "DTDeclaration") ||
		    Util.instanceOf(declarationInstance, "TCDcc1Declaration") ||
		    Util.instanceOf(declarationInstance, "TcFccpDeclaration") ||
		    Util.instanceOf(declarationInstance, "TDTSDeclaration")) {

			return true;
		}
		return false;
	}

}
