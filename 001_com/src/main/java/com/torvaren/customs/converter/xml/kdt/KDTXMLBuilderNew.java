package com.torvaren.customs.converter.xml.kdt;

import com.torvaren.customs.converter.xml.XMLBuilder;
import com.torvaren.customs.util.CacheManager;

import org.configurator.Instance;

/**
 * Корректировка декларации на товары (КДТ, КТС) в XML, проверяемая по XSD КДТ (ValidateOnXSD, declType kdts или ktss).
 */
public class KDTXMLBuilderNew extends XMLBuilder {

	private static final String[] HEADER = {"outNumber", "declarationDate", "uniqueKey", "CorrectionKind",
			"CorrectionRegNum", "DTdeclarationDate", "kdtNumber", "CustCostCurrencyCode.code", "customCost", "dtCustomCost",
			"correction.code"};

	private static final String[] WARE = {"wareIndex", "description", "correction.code", "costMethod.code",
			"customCost", "correctCustomCost"};

	public static boolean isValidDocument(Instance declaration) throws Exception {
		return isValid(declaration, "KDT", HEADER, WARE, CacheManager.KEYS.XSD_VALIDATION_KDT);
	}
}
