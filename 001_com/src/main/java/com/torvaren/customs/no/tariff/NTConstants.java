/*
 * Column naming constants shared by every classifier through BasicClassifier. A record's prefix,
 * an underscore and a field name form a result set column label.
 */
package com.torvaren.customs.no.tariff;

public interface NTConstants {

	/**
	 * Prefixes, each naming one record kind.
	 */
	String DECLARATION_TYPE_PREFIX = "dt";

	String NO_TARIFF_TYPE_LIST_PREFIX = "nttl";

	String NO_TARIFF_LIST_PREFIX = "ntl";

	String NO_TARIFF_PREFIX = "nt";

	String NOMENCLATURE_PREFIX = "nom";
	
	String TYPE_AND_CONDITION_PREFIX = "tac";

	String DOC_NO_TARIFF_PREFIX = "dnt";

	String ADDITIONAL_DOC_REG_PREFIX = "adr";

	String REGISTRATION_DOC_PREFIX = "rd";

	String ADDITIONAL_CONDITION_PREFIX = "ac";

	/**
	 * Field names, appended to a prefix, so "nt" with NOMENCLATURE_CODE gives
	 * "nt_nomenclatureCode".
	 */
	String ID = "id";

	String NAME = "name";

	String CODE = "code";

	String ON_DATE = "onDate";

	String OFF_DATE = "offDate";

	String DECLARATION_TYPE_CODE = "typeCode";

	String KIND_CODE = "kindCode";

	String LONG_NAME = "longName";

	String SHORT_NAME = "shortName";

	String REQUIREMENT = "requirement";

	String DOC = "doc";

	String INFO = "info";
	
	String NOMENCLATURE_CODE = "nomenclatureCode";

	String NO_TARIFF_LIST_CODE = "notarifflistcode";
	
	String CONDITION_CODE = "conditionCode";
	
	String VISIBLE = "visible";
	
	String REGISTRATION_DOC_CODE = "registrationDocCode";
	
	String ADD_REGISTRATION_DOC_CODE = "addRegistrationDocCode";
	
	String DOC_CODE = "docCode";	
	
	String GROUPS = "groups";
	
	String SUB_TYPE_CODE = "subTypeCode";
}
