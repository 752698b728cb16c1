/*
 * Assigns a registration number to a declaration, choosing the numbering routine from its type.
 * DcdDeclaration and any other instance matching "Declaration" use setCargo here. Dcc1, Dcc2 and
 * Fccp declarations are handed to their own number setters.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.AbstractNumber;
import com.torvaren.customs.util.Util;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.configurator.Instance;
import org.configurator.Type;

public class SetAbstractNumber extends AbstractNumber {

	public static void set(Instance instance, Map<String, String> map) {
		
		// A null instance is ignored. The checks run in order and the first match wins, with the
		// generic "Declaration" test placed last.
		if (instance != null) {
			
			if (Util.instanceOf(instance, "DcdDeclaration")) {
				setCargo(instance, map);
			} else if (Util.instanceOf(instance, "Dcc1Declaration")) {
				SetDcc1Number.set(instance, map);
			} else if (Util.instanceOf(instance, "Dcc2Declaration")) {
				SetDcc2Number.set(instance, map);
			} else if (Util.instanceOf(instance, "FccpDeclaration")) {
				SetFccpNumber.set(instance, map);
			} else if (Util.instanceOf(instance, "Declaration")) {
				setCargo(instance, map);
			}
		}
	}
	
	private static void setCargo(Instance in, Map<String, String> map) {
		Type type = in.getType();
		
		String customerId = (String) map.get("CUSTOMER_ID");
		String userId = (String) map.get("USER_ID");
		
		// A missing CUSTOMER_ID adds nothing to the number, and a missing USER_ID adds "0".
		String declNum = customerId == null ? "" : customerId;		
		String numberOfOper = userId == null ? "0" : userId;
		String last = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy");
		// For a four-digit year, the character at index 3 is the year's last digit.
		last = format.format(Util.getCurrentDate()).substring(3, 4);
		
		String code = getFirstSignOfType(type);
		
		// The number is the customer id, then the user id, year digit, type letter and
		// zeroes(|id|). For example, customer "12", no user, and an annotation beginning "I" give
		// "12" + "0" + year digit + "I" + zeroes of the absolute id.
		Util.set(in, declNum + numberOfOper + last + code +
				zeroes(Math.abs(in.id()) + ""), "registrationNumber");
	}
	
	private static String getTypeDeclaration(Type type) {
		String[] annotations = type.getAnnotation("type");
		
		if (annotations != null && annotations.length != 0) {
			return annotations[0];
		}
		
		return null;
	}
	
	private static String getFirstSignOfType(Type type) {
		String declaration = getTypeDeclaration(type);
		
		// Only the first character of the "type" annotation is kept. A missing annotation gives
		// "", and an empty annotation string would throw StringIndexOutOfBoundsException.
		return declaration != null ? declaration.substring(0, 1) : "";
	}
}
