package com.torvaren.customs.util;

import org.configurator.Type;

public class ConvertUtil extends Util {
	
	/**
	 * 
	 * @param type
	 * @return - true, если тип должен участвовать в генерации (иметь подсекцию в хмл), иначе false
	 */
	public static boolean isShowXMLItem(Type type){

		String val = getFirstValueOfMeta(type, "showXMLItem");
		
		return "true".equalsIgnoreCase(val);
		
	}

}
