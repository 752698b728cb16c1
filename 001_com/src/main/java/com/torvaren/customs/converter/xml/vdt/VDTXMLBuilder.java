package com.torvaren.customs.converter.xml.vdt;

import com.torvaren.customs.converter.xml.XMLBuilder;
import com.torvaren.customs.util.CacheManager;

import org.configurator.Instance;

/**
 * Выпуск товаров до подачи декларации в XML, проверяемый по XSD ВДТ (ValidateOnXSD, declType vdts).
 */
public class VDTXMLBuilder extends XMLBuilder {

	private static final String[] HEADER = {"outNumber", "declarationDate", "uniqueKey", "currency.code",
			"filler.surname", "filler.name", "fillerContractDocId"};

	private static final String[] WARE = {"wareIndex", "description", "invoiceCost"};

	public static boolean isValidDocument(Instance declaration) throws Exception {
		return isValid(declaration, "VDT", HEADER, WARE, CacheManager.KEYS.XSD_VALIDATION_VDT);
	}
}
