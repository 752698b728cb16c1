/*
 * Writes the HEADER fields of a goods declaration, and the WARE fields of each ware, under a DT
 * root and checks the result against the DT schema.
 */
package com.torvaren.customs.converter.xml.dt;

import com.torvaren.customs.converter.xml.XMLBuilder;
import com.torvaren.customs.util.CacheManager;

import org.configurator.Instance;

/**
 * Декларация на товары в XML, проверяемая по XSD ДТ (ValidateOnXSD, declType dts).
 */
public class DTXMLBuilderNew extends XMLBuilder {

	/**
	 * The order here is the order of the child elements written; dotted names become element names
	 * as they stand.
	 */
	private static final String[] HEADER = {"outNumber", "declarationDate", "uniqueKey", "currency.code",
			"sender.code", "sender.name", "recipient.code", "recipient.name", "declarant.code", "declarant.name"};

	private static final String[] WARE = {"wareIndex", "nomenclature.code", "description", "country.alpha2",
			"netWeight", "invoiceCost", "customCost"};

	public static boolean isValidDocument(Instance declaration) throws Exception {
		return isValid(declaration, "DT", HEADER, WARE, CacheManager.KEYS.XSD_VALIDATION_DT);
	}
}
