package com.torvaren.customs.converter.xml.epi;

import com.torvaren.customs.converter.xml.XMLBuilder;
import com.torvaren.customs.util.CacheManager;

import org.configurator.Instance;

/**
 * Электронная предварительная информация (авто) в XML, проверяемая по XSD ЭПИ авто (ValidateOnXSD, declType epis).
 */
public class EPIXMLBuilder extends XMLBuilder {

	private static final String[] HEADER = {"outNumber", "declarationDate", "uniqueKey", "regNumberEpi"};

	private static final String[] WARE = {"wareIndex", "description"};

	public static boolean isValidDocument(Instance declaration) throws Exception {
		return isValid(declaration, "EPI", HEADER, WARE, CacheManager.KEYS.XSD_VALIDATION_EPIAUTO);
	}
}
