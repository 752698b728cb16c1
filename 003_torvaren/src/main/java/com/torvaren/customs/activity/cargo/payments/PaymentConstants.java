/*
 * Collects the string keys, classifier type names, payment-type names and numeric payment kinds
 * used by the customs payment calculation as compile-time constants. The values fall into a few
 * groups: plain attribute names, dotted attribute paths such as "payer.code", type names ending in
 * "Classifier", and short integer kinds. Because this is an interface, every field is implicitly
 * public, static and final, and any class that implements it can use the names unqualified.
 * Several constants share a value, so a comparison against either one gives the same result.
 */
package com.torvaren.customs.activity.cargo.payments;

/**
 * Constants are inlined into callers at compile time, so changing a value here means recompiling
 * every class that reads it.
 */
public interface PaymentConstants {
	// КОДЫ ИСКЛЮЧЕНИЙ
	public static final String NO_EXEMPTION_FEATURES = "ИУ,ВУ,ВВ,УМ";

	/**
	 * Unlike the neighbouring camel-case keys, this one is lower case with an underscore.
	 */
	public static final String SIMPLE_MAP = "simple_map";

	// Имена контекстов
	public static final String DECLARATION_PREFIX = "declaration";

	/**
	 * WARES and WARE differ only by the plural "s", so mixing them up compiles fine but looks up a
	 * different key.
	 */
	public static final String WARES = "wares";
	public static final String WARE = "ware";
	public static final String GROUP_CODES = "gr_codes";

	/**
	 * Has the same value as DECLARATION_PREFIX, so either name yields the string "declaration".
	 */
	public static final String DECLARATION = "declaration";
	/**
	 * A dotted value joins an attribute name and a nested one. Code that splits on the dot, as
	 * HelpActivity does with field names, sees "senderCountry" as the first segment.
	 */
	public static final String SENDER_COUNTRY_CODE = "senderCountry.code";
	public static final String NOMENCLATURE_CODE = "nomenclature.code";
	public static final String PAYER_CODE = "payer.code";
	public static final String ACCEPT_DATE = "acceptDate";
	public static final String CONTRACTOR_CODE = "contractor.code";

	public static final String DESCRIPTION = "description";
	/**
	 * Not a dotted path, unlike NOMENCLATURE_CODE, so the two keys never match each other.
	 */
	public static final String NOMENCLATUReCODE = "nomenclatureCode";
	public static final String NOMENCLATURE = "nomenclature";

	public static final String DIRECTION = "direction";
	/**
	 * All three currency paths end in ".currency", the same text as CURRENCY_LOWER_CASE, and
	 * differ only in the leading attribute.
	 */
	public static final String CURRENCY_USD = "currencyExchangeUSD.currency";
	public static final String CURRENCY_EUR = "currencyExchangeEUR.currency";
	public static final String CURRENCY_EUR_ON_DECL_DATE = "currencyExchangeEUROnDeclDate.currency";
	/**
	 * Values ending in "Classifier" are type names. NOMENCLATURE_CLASS holds the same string that
	 * HelpActivity compares against a classifier type's name.
	 */
	public static final String CURRENCY_EXCHANGE_CLASS = "CurrencyExchangeClassifier";
	public static final String DUTIES_COST = "dutiesCost";
	public static final String CARGO_WARE_AMOUNT = "cargoWareAmount";

	/**
	 * Holds the same value as SUB_NOMENCLATURE_CLASS, whereas SUB_NOMECLATURE holds the attribute
	 * name "subNomenclature".
	 */
	public static final String SUB_NOMENCLATURE = "SubNomenclatureClassifier";
	public static final String PAYMENTS_TYPE_CLASS = "PaymentsTypeClassifier";

	public static final String PAYMENT_TYPE = "paymentType";
	public static final String PAYMENT_TYPE_CODE = "paymentTypeCode";

	public static final String FEATURE = "feature";
	public static final String FEATURE1_CLASS = "Feature1Classifier";
	public static final String DUTIES = "duties";

	public static final String FETCH_NOMENCLATURE_CLASS = "FetchNomenclatureClassifier";

	public static final String SPECIFIC_FEATURE = "specificFeature";
	public static final String FEATURE_PAYMENT = "featurePayment";

	public static final String FEATURES = "features";
	public static final String FEATURE2_CLASS = "Feature2Classifier";
	public static final String FEATURE3_CLASS = "Feature3Classifier";
	public static final String FEATURE4_CLASS = "Feature4Classifier";
	/**
	 * These are digit strings, not numbers, so they must be compared with String.equals; the short
	 * kinds further down are the numeric constants.
	 */
	public static final String FEATURE2 = "2";
	public static final String FEATURE3 = "3";
	public static final String FEATURE4 = "4";
	/**
	 * The four privilege type names are numbered 1 to 4 and pair by number with the
	 * PRIVELEDGEn_CODE paths below. FEATURE2_CLASS to FEATURE4_CLASS follow the same numbering.
	 */
	public static final String PRIVELEDGE1_CLASS = "Privilege1Classifier";
	public static final String PRIVELEDGE2_CLASS = "Privilege2Classifier";
	public static final String PRIVELEDGE3_CLASS = "Privilege3Classifier";
	public static final String PRIVELEDGE4_CLASS = "Privilege4Classifier";
	/**
	 * Each of these is a dotted path made of a numbered privilege attribute and "code".
	 */
	public static final String PRIVELEDGE1_CODE = "privilege1.code";
	public static final String PRIVELEDGE2_CODE = "privilege2.code";
	public static final String PRIVELEDGE3_CODE = "privilege3.code";
	public static final String PRIVELEDGE4_CODE = "privilege4.code";

	public static final String EXEMPTION = "exemption";
	public static final String CONDITION = "condition";

	public static final String COUNTRY_CODE = "country.code";
	/**
	 * "000" is a three-character string, so it never equals ZERO ("0") in a string comparison.
	 */
	public static final String COUNTRY_CODE_ZERO = "000";
	public static final String ZERO = "0";
	public static final String NINE = "9";
	public static final String SUB_NOMECLATURE = "subNomenclature";
	public static final String SUB = "sub";

	public static final String ON_DATE = "onDate";
	public static final String OFF_DATE = "offDate";
	public static final String CURRENCY_LOWER_CASE = "currency";

	public static final String PAYMENT = "payment";
	public static final String PAYMENT_CODE = "payment.code";
	public static final String PAYMENTCODE = "paymentCode";
	public static final String DOC_DATE = "docDate";
	public static final String MODE_CODE = "mode.code";
	public static final String BEFORE_SUM = "beforeSum";
	public static final String CHANGED_SUM = "changedSum";
	public static final String PAYMENT_SUM = "paymentSum";

	public static final String WARRANTY = "warranty";

	public static final String SPECIAL = "special";
	public static final String IS_SPECIAL = "is_special";
	public static final String SPECIAL2 = "special2";
	public static final String IS_SPECIAL2 = "is_special2";
	public static final String IS_BASE = "is_base";
	public static final String IS_BASE2 = "is_base2";

	public static final String DUTY = "duty";
	public static final String DUTY_FEATURE = "dutyFeature";

	public static final String EXCISE = "excise";
	public static final String EXCISE_FEATURE = "exciseFeature";

	public static final String TAX = "tax";
	public static final String TAX_FEATURE = "taxFeature";

	public static final String SPECIFIC_TYPE = "specificType";
	public static final String PERCENT_VALUE = "percentValue";
	public static final String PAYMENTS_FIELD = "payments";
	public static final String GROUP_PAYMENTS = "groupPayment";
	public static final String CODE = "code";
	public static final String NET_WEIGHT = "netWeight";
	public static final String SHORT = "short";

	public static final String NUMBER = "number";
	public static final String BASIS = "basis";
	public static final String RATE = "rate";
	public static final String RATE2 = "rate2";

	/**
	 * From here on, the constants mix type names, attribute names and dotted paths, and a dotted
	 * path ends in ".code" where it names a code.
	 */
	public static final String CALCULATION_DETAILS_CLASS = "CalculationDetails";
	public static final String BELARUS_SUBJECT_CLASS = "BelarusSubjectClassifier";
	public static final String ACCOUNTCODE = "accountCode";
	public static final String BANKCODE = "bankCode";
	public static final String BANK_CODE = "bank.code";
	public static final String CURRENCY_CODE = "currency.code";
	public static final String BEFORE_CURRENCY_CODE = "beforeCurrency.code";
	public static final String CURRENCYCODE = "currencyCode";
	public static final String CURRENCYRATIO = "currencyRatio";
	public static final String SCALE = "scale";
	public static final String SUM = "sum";
	public static final String NUMBER_DAYS = "numberDays";
	public static final String CALCULATION_DETAILS = "calculationDetalis";
	public static final String FACTOR = "factor";
	public static final String CONDITION_TARIFF_CLASS = "ConditionTariffClassifier";
	public static final String COUNTRY_CONDITION_CLASS = "CountryConditionClassifier";
	public static final String DECLARATION_DATE = "declarationDate";
	public static final String DT_DECLARATION_DATE = "DTdeclarationDate";
	public static final String APPLY_RATE_DATE = "applyRateDate";

	public static final String DECLARANT_CODE = "declarant.code";
	public static final String PAYMENT_TYPE_NAME = "Payment";
	/**
	 * All the calculation type names share the suffix "CustomPaymentsCalculation" and differ only
	 * in their prefix, while PAYMENT_TYPE_NAME is simply "Payment".
	 */
	public static final String DT_PAYMENT_TYPE_NAME = "DTCustomPaymentsCalculation";
	public static final String KDT_PAYMENT_TYPE_NAME = "KDTCustomPaymentsCalculation";
	public static final String KTS_PAYMENT_TYPE_NAME = "KDTCustomPaymentsCalculation";
	public static final String TD_PAYMENT_TYPE_NAME = "TDCustomPaymentsCalculation";
	public static final String EPI_PAYMENT_TYPE_NAME = "EpiCustomPaymentsCalculation";
	public static final String EC_PAYMENT_TYPE_NAME = "ECCustomPaymentsCalculation";

	public static final String SUBTRACTION = "subtraction";
	public static final String SPECIFIC_FEATURE_CLASS = "SpecificFeatureClassifier";

	public static final String FEATURE_PAYMENT_CLASS = "FeaturePaymentClassifier";
	public static final String FEATURE_CLASS = "FeatureClassifier";
	public static final String SECTION = "section";
	public static final String FETCH_PAYMENT_TYPE_CLASS = "FetchPaymentsTypeClassifier";
	public static final String SUB_NOMENCLATURE_CLASS = "SubNomenclatureClassifier";
	public static final String NOMENCLATURE_CLASS = "NomenclatureClassifier";
	public static final String CURRENCY_CLASS = "CurrencyClassifier";
	public static final String UNIT_CLASS = "UnitClassifier";
	public static final String DOCUMENT_CLASS = "Document";

	/**
	 * The payment kinds are shorts numbered 1 to 6, plus 9 for warranty; no constant here has the
	 * value 7 or 8.
	 */
	public static final short DUTIES_TYPE = 1;
	public static final short DUTY_TYPE = 2;
	public static final short EXCISE_TYPE = 3;
	public static final short TAX_TYPE = 4;
	public static final short SPECIAL_TYPE = 5;
	public static final short SPECIAL2_TYPE = 6;
	public static final short WARRANTY_TYPE = 9;
	/**
	 * Starts with a capital letter, unlike the lower-case attribute keys around it.
	 */
	public static final String EQUALS = "Equals";
	public static final String EXCISE_PAYMENT_CODE_CLASS = "ExcisePaymentCodeClassifier";

	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String LONG_NAME = "longName";
	public static final String LONG_DESC = "longDesc";
	public static final String WARE_INDEX = "wareIndex";
	public static final String SORT_INDEX = "sortIndex";
	public static final String UNIT_CODE = "unitCode";
	public static final String BASIS_ON = "basisOn";
	public static final String WARRANTY_SUM = "warrantySum";
	public static final String ALPHA = "alpha";
	/**
	 * The two paths below both end in a nested attribute, "code" and "short".
	 */
	public static final String FEATURE_CODE = "featureCode.code";
	public static final String UNIT_EXCISE_SHORT = "unitExcise.short";
	public static final String REFINANCING_RATE_CLASS = "RefinancingRateClassifier";
	public static final String UNIT = "unit";

}
