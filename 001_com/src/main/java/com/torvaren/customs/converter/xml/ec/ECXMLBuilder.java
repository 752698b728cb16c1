/*
 * Writes the listed header and ware fields of an express cargo declaration under an EC root and
 * checks them against the EC schema.
 */
package com.torvaren.customs.converter.xml.ec;

import com.torvaren.customs.converter.xml.XMLBuilder;
import com.torvaren.customs.util.CacheManager;

import org.configurator.Instance;

/**
 * Декларация на экспресс-груз в XML, проверяемая по XSD ЭГ (ValidateOnXSD, declType ecs).
 */
public class ECXMLBuilder extends XMLBuilder {

	/**
	 * Fields with no value, or whose value is an Instance or a Collection, are skipped, so
	 * customCost appears only when it is set.
	 */
	private static final String[] HEADER = {"outNumber", "declarationDate", "uniqueKey", "currency.code", "customCost"};

	private static final String[] WARE = {"wareIndex", "description", "currencyCode.code", "invoiceCost", "customCost"};

	public static boolean isValidDocument(Instance declaration) throws Exception {
		return isValid(declaration, "EC", HEADER, WARE, CacheManager.KEYS.XSD_VALIDATION_EC);
	}
}
