package com.torvaren.customs.converter.xml.epi;

import com.torvaren.customs.converter.xml.XMLBuilder;
import com.torvaren.customs.util.CacheManager;
import com.torvaren.customs.util.Util;

import org.configurator.Instance;

/**
 * Электронная предварительная информация в XML, проверяемая по XSD ЭПИ своего вида: авто, железная дорога
 * или авиа (ValidateOnXSD, declType epis). Поля другого вида у декларации нет, они не пишутся.
 */
public class EPIXMLBuilder extends XMLBuilder {

	private static final String[] HEADER = {"outNumber", "declarationDate", "uniqueKey", "regNumberEpi",
			"railwayStation.code", "airport.code"};

	private static final String[] WARE = {"wareIndex", "description"};

	public static boolean isValidDocument(Instance declaration) throws Exception {
		CacheManager.KEYS xsd = CacheManager.KEYS.XSD_VALIDATION_EPIAUTO;
		if (Util.instanceOf(declaration, "EpiRailwayDeclaration")) {
			xsd = CacheManager.KEYS.XSD_VALIDATION_EPIRW;
		} else if (Util.instanceOf(declaration, "EpiAirDeclaration")) {
			xsd = CacheManager.KEYS.XSD_VALIDATION_EPIAIR;
		}
		return isValid(declaration, "EPI", HEADER, WARE, xsd);
	}
}
