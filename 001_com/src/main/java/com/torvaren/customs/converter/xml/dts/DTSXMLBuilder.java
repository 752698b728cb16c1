/*
 * Writes the HEADER fields of a customs value declaration, and the WARE fields of each ware, under
 * a DTS root and checks the result against the DTS schema.
 */
package com.torvaren.customs.converter.xml.dts;

import com.torvaren.customs.converter.xml.XMLBuilder;
import com.torvaren.customs.util.CacheManager;

import org.configurator.Instance;

/**
 * Декларация таможенной стоимости (ДТС-2, Dts2Declaration) в XML, проверяемая по XSD ДТС (ValidateOnXSD, declType dtss).
 */
public class DTSXMLBuilder extends XMLBuilder {

	private static final String[] HEADER = {"outNumber", "declarationDate", "uniqueKey", "CurrencyDate",
			"CurrencyCode.alpha3", "costMethod.code", "costBaseMethod.code"};

	private static final String[] WARE = {"wareIndex", "description", "costMethod.code", "costBaseMethod.code",
			"invoiceCost"};

	/**
	 * Returns true when the schema accepts the document; otherwise the validator's exception
	 * propagates.
	 */
	public static boolean isValidDocument(Instance declaration) throws Exception {
		return isValid(declaration, "DTS", HEADER, WARE, CacheManager.KEYS.XSD_VALIDATION_DTS);
	}
}
