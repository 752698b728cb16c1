/*
 * Writes the listed header and ware fields of a recycling fee declaration under a US root and
 * checks them against the US schema.
 */
package com.torvaren.customs.converter.xml.us;

import com.torvaren.customs.converter.xml.XMLBuilder;
import com.torvaren.customs.util.CacheManager;

import org.configurator.Instance;

/**
 * Утилизационный сбор (DTUS, DTEDUS...) в XML, проверяемый по XSD утилизационного сбора (ValidateOnXSD).
 */
public class USXMLBuilderNew extends XMLBuilder {

	private static final String[] HEADER = {"outNumber", "declarationDate", "uniqueKey", "currency.code",
			"CorrectionKind", "applyRateDate", "fillerIdentityCardCountry.alpha2", "declarantIdentityCardCountry.alpha2"};

	/**
	 * This order sets the order of the elements inside each Ware element that the schema checks;
	 * dotted names such as UTRate.standard become element names as they stand.
	 */
	private static final String[] WARE = {"wareIndex", "description", "transpCategory.code", "UTRate.standard",
			"utAutoDateIssue", "exciseQuantity", "invoiceCost"};

	public static boolean isValidDocument(Instance declaration) throws Exception {
		return isValid(declaration, "US", HEADER, WARE, CacheManager.KEYS.XSD_VALIDATION_US);
	}
}
