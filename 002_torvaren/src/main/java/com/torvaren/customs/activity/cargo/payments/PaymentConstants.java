/*
 * Collects the attribute names, dotted attribute paths, type names and literal codes that the
 * payment calculation code uses to read and build declaration data. Classes use these names
 * unqualified by implementing the interface, as ComputeBPSM does. Every interface field is
 * implicitly public, static and final, and each value here is a compile-time constant, so it is
 * copied into the classes that use it and those classes must be recompiled when a value changes.
 */
package com.torvaren.customs.activity.cargo.payments;

public interface PaymentConstants {

	/**
	 * A comma-separated list of four two-letter codes written as Unicode escapes; it has no
	 * explicit modifiers, which changes nothing because interface fields get them implicitly.
	 */
	String NO_EXEMPTION_FEATURES = "\u0418\u0423,\u0412\u0423,\u0412\u0412,\u0423\u041C";	
	
    public final String SIMPLE_MAP		= "simple_map";

    /**
     * DECLARATION_PREFIX and DECLARATION hold the same text; ComputeBPSM uses DECLARATION_PREFIX
     * as the attribute through which every calculation row it creates refers back to its
     * declaration.
     */
    public final String DECLARATION_PREFIX 		= "declaration";

    public final String WARES 			= "wares";

    public final String WARE 			= "ware";

    public final String GROUP_CODES 		= "gr_codes";

    public final String DECLARATION 		= "declaration";

    /**
     * Dotted values like this one are passed whole as the attribute argument of Util.get and
     * Util.set, as ComputeBPSM does with DECLARANT_CODE and PAYMENT_CODE.
     */
    public final String SENDER_COUNTRY_CODE 	= "senderCountry.code";
    
    /**
     * ComputeBPSM reads this path from each payment's ware and tests its string form for the 2204
     * prefix, so the value found there must give the code through toString.
     */
    public final String NOMENCLATURE_CODE 	= "nomenclature.code";
    
    public final String PAYER_CODE 		= "payer.code";

    public final String ACCEPT_DATE	 	= "acceptDate";
    
    public final String CONTRACTOR_CODE 	= "contractor.code";
    
    public final String DESCRIPTION 		= "description";
    
    /**
     * A flat attribute name, distinct from the dotted NOMENCLATURE_CODE path; the two are not
     * interchangeable.
     */
    public final String NOMENCLATUReCODE 	= "nomenclatureCode";
    
    public final String NOMENCLATURE 		= "nomenclature";
    
    public final String DIRECTION 		= "direction";

    public final String CURRENCY_USD 		= "currencyExchangeUSD.currency";
    
    public final String CURRENCY_EUR 		= "currencyExchangeEUR.currency";
    
    public final String CURRENCY_EUR_ON_DECL_DATE 		= "currencyExchangeEUROnDeclDate.currency";
    
    /**
     * Constants ending in Classifier name types rather than attributes; ComputeBPSM hands
     * BELARUS_SUBJECT_CLASS to TypeFactory.getType and queries the resulting type by example.
     */
    public final String CURRENCY_EXCHANGE_CLASS = "CurrencyExchangeClassifier";
    
    public final String DUTIES_COST 		= "dutiesCost";    
    
    public final String CARGO_WARE_AMOUNT 	= "cargoWareAmount";    

    /**
     * Same text as SUB_NOMENCLATURE_CLASS further down, so both names resolve to one type.
     */
    public final String SUB_NOMENCLATURE 	= "SubNomenclatureClassifier";    
  
    public final String PAYMENTS_TYPE_CLASS = "PaymentsTypeClassifier";
    
    public final String PAYMENT_TYPE 		= "paymentType";
    
    public final String PAYMENT_TYPE_CODE 	= "paymentTypeCode";

    public final String FEATURE 			= "feature";
    
    public final String FEATURE1_CLASS 		= "Feature1Classifier";

    public final String DUTIES 				= "duties";
    
    public final String FETCH_NOMENCLATURE_CLASS    = "FetchNomenclatureClassifier";
    
    public final String SPECIFIC_FEATURE 	= "specificFeature";
    
    public final String FEATURE_PAYMENT 	= "featurePayment";

    public final String FEATURES 			= "features";

    public final String FEATURE2_CLASS 		= "Feature2Classifier";

    public final String FEATURE3_CLASS 		= "Feature3Classifier";

    public final String FEATURE4_CLASS 		= "Feature4Classifier";
    
    /**
     * Option codes are kept as strings; ComputeBPSM.compute compares a ware's chosen option with
     * FEATURE2 by equals, so the choices map must hold exactly this text for the rate 2.0 branch
     * to apply.
     */
    public final String FEATURE2 			= "2";
    
    public final String FEATURE3 			= "3";  

    public final String FEATURE4 			= "4";
    
    public final String PRIVELEDGE1_CLASS 	= "Privilege1Classifier";
    
    public final String PRIVELEDGE2_CLASS 	= "Privilege2Classifier";
    
    public final String PRIVELEDGE3_CLASS 	= "Privilege3Classifier";
    
    public final String PRIVELEDGE4_CLASS 	= "Privilege4Classifier";
    
    public final String PRIVELEDGE1_CODE 		= "privilege1.code";
    
    public final String PRIVELEDGE2_CODE 		= "privilege2.code";
    
    public final String PRIVELEDGE3_CODE 		= "privilege3.code";
    
    public final String PRIVELEDGE4_CODE 		= "privilege4.code";

    public final String EXEMPTION 			= "exemption"; 
    
    public final String CONDITION 			= "condition";
    
    public final String COUNTRY_CODE 		= "country.code";
    
    /**
     * COUNTRY_CODE_ZERO has three characters and ZERO one, so an equals test against one never
     * matches the other.
     */
    public final String COUNTRY_CODE_ZERO 	= "000";

    public final String ZERO 				= "0";

    public final String NINE 				= "9";

    public final String SUB_NOMECLATURE 	= "subNomenclature";

    public final String SUB 				= "sub";
    
    public final String ON_DATE 			= "onDate";
    
    public final String OFF_DATE 			= "offDate";
    
    public final String CURRENCY_LOWER_CASE = "currency";
    
    public final String PAYMENT 			= "payment";

    /**
     * PAYMENT_CODE is the dotted path ComputeBPSM writes on the rows it builds; PAYMENTCODE below
     * is a separate flat name.
     */
    public final String PAYMENT_CODE 		= "payment.code";
    
    public final String PAYMENTCODE 		= "paymentCode"; 

    public final String DOC_DATE 			= "docDate";
    
    /**
     * ComputeBPSM writes a fixed code under this path on its rows, and defineGroupPayment reads it
     * back for defineGroupIndex to map to a group number.
     */
    public final String MODE_CODE 			= "mode.code";

    public final String BEFORE_SUM   		= "beforeSum";

    public final String CHANGED_SUM 		= "changedSum";

    /**
     * PAYMENT_SUM and RATE are read as Double from every payment compute totals; RATE is also
     * compared by its string form with 2.0 and 5.0, so it must be stored as a Double for those
     * tests to match.
     */
    public final String PAYMENT_SUM 		= "paymentSum";

    public final String WARRANTY 			= "warranty";
    
    public final String SPECIAL 			= "special";
    
    public final String IS_SPECIAL 			= "is_special";
    
    public final String SPECIAL2 			= "special2";
    
    public final String IS_SPECIAL2 			= "is_special2";
    
    public final String IS_BASE 				= "is_base";
    
    public final String IS_BASE2 			= "is_base2";
    
    public final String DUTY 				= "duty";

    public final String DUTY_FEATURE 		= "dutyFeature";
    
    public final String EXCISE 				= "excise";
    
    public final String EXCISE_FEATURE 		= "exciseFeature";
    
    public final String TAX 					= "tax";
    
    public final String TAX_FEATURE 			= "taxFeature";

    public final String SPECIFIC_TYPE   		= "specificType";
      
    public final String PERCENT_VALUE 		= "percentValue";
      
    public final String PAYMENTS_FIELD 		= "payments";
    
    public final String GROUP_PAYMENTS 		= "groupPayment";
    
    public final String CODE 				= "code";
    
    public final String NET_WEIGHT 			= "netWeight";
    
    public final String SHORT 				= "short";
    
    public final String NUMBER 				= "number";
    
    public final String BASIS 				= "basis";
    
    public final String RATE 				= "rate";

    public final String RATE2 				= "rate2";
    
    public final String CALCULATION_DETAILS_CLASS = "CalculationDetails";  
    
    public final String BELARUS_SUBJECT_CLASS = "BelarusSubjectClassifier";
    
    /**
     * ACCOUNTCODE and BANKCODE are read from the subject record found by
     * ComputeBPSM.defineSubject; the account code is written back under the same flat name, the
     * bank code under the dotted BANK_CODE path.
     */
    public final String ACCOUNTCODE 			= "accountCode";
    
    public final String BANKCODE 			= "bankCode";
    
    public final String BANK_CODE 			= "bank.code";
    
    public final String CURRENCY_CODE 		= "currency.code";
    
    public final String BEFORE_CURRENCY_CODE = "beforeCurrency.code";
    
    public final String CURRENCYCODE 		= "currencyCode";
    
    public final String CURRENCYRATIO 		= "currencyRatio";
    
    public final String SCALE 				= "scale";
    
    public final String SUM 					= "sum";
    
    public final String NUMBER_DAYS 			= "numberDays";
    
    /**
     * Attribute of the declaration type holding its calculation rows; ComputeBPSM derives the row
     * type from it and the static sum helpers read rows through it, so the text must match the
     * attribute the declaration type defines.
     */
    public final String CALCULATION_DETAILS 	= "calculationDetalis";
    
    public final String FACTOR			    = "factor";
    
    public final String CONDITION_TARIFF_CLASS = "ConditionTariffClassifier";

    public final String COUNTRY_CONDITION_CLASS = "CountryConditionClassifier";
  
    public final String DECLARATION_DATE 	= "declarationDate";
    
    public final String DT_DECLARATION_DATE 	= "DTdeclarationDate";
    
    public final String APPLY_RATE_DATE 		= "applyRateDate";

    public final String DECLARANT_CODE 		= "declarant.code";	
    
    public final String PAYMENT_TYPE_NAME 	= "Payment";
    
    public final String DT_PAYMENT_TYPE_NAME 	= "DTCustomPaymentsCalculation";
    
    public final String KDT_PAYMENT_TYPE_NAME = "KDTCustomPaymentsCalculation";
    
    public final String KTS_PAYMENT_TYPE_NAME = "KDTCustomPaymentsCalculation";
    
    public final String TD_PAYMENT_TYPE_NAME  = "TDCustomPaymentsCalculation";
    
    public final String EPI_PAYMENT_TYPE_NAME = "EpiCustomPaymentsCalculation";
    
    public final String EC_PAYMENT_TYPE_NAME  = "ECCustomPaymentsCalculation";  
    
    public final String SUBTRACTION			= "subtraction";
    
    public final String SPECIFIC_FEATURE_CLASS = "SpecificFeatureClassifier";
    
    public final String FEATURE_PAYMENT_CLASS = "FeaturePaymentClassifier";
    
    public final String FEATURE_CLASS 		= "FeatureClassifier";
    
    public final String SECTION 				= "section";
     
    public final String FETCH_PAYMENT_TYPE_CLASS = "FetchPaymentsTypeClassifier";
    
    public final String SUB_NOMENCLATURE_CLASS	= "SubNomenclatureClassifier";
    
    public final String NOMENCLATURE_CLASS  	   = "NomenclatureClassifier";
    
    public final String CURRENCY_CLASS  			= "CurrencyClassifier";
    
    public final String UNIT_CLASS  				= "UnitClassifier";
    
    public final String DOCUMENT_CLASS  			= "Document";    
    
    /**
     * Payment category numbers, with 7 and 8 unassigned. They overlap the -1 to 7 group indexes
     * returned by ComputeBPSM.defineGroupIndex, so a number alone does not tell which scheme it
     * belongs to.
     */
    public final short DUTIES_TYPE               = 1;
    public final short DUTY_TYPE                 = 2;
    public final short EXCISE_TYPE               = 3;
    public final short TAX_TYPE                  = 4;
    public final short SPECIAL_TYPE              = 5;    
    public final short SPECIAL2_TYPE             = 6;
    public final short WARRANTY_TYPE             = 9;

    public final String EQUALS  					= "Equals";
    
    public final String EXCISE_PAYMENT_CODE_CLASS     = "ExcisePaymentCodeClassifier";
    
    public final String NAME  					     = "name";
    
    public final String ADDRESS  					 = "address";
    
    public final String LONG_NAME  					 = "longName";
    
    public final String LONG_DESC                    = "longDesc";
    
    /**
     * Read from each payment's ware and turned into the key for the per-ware option map in
     * compute.
     */
    public final String WARE_INDEX  				 = "wareIndex";
    
    public final String SORT_INDEX  				 = "sortIndex";
    
    public final String UNIT_CODE  					 = "unitCode";
    
    public final String BASIS_ON  					 = "basisOn";
    
    public final String WARRANTY_SUM  				 = "warrantySum";
    
    public final String ALPHA  					     = "alpha";
    
    public final String FEATURE_CODE                  = "featureCode.code";
    
    public final String UNIT_EXCISE_SHORT             = "unitExcise.short";
    
    public final String REFINANCING_RATE_CLASS        = "RefinancingRateClassifier";
    
    public final String UNIT                          = "unit";      
    
    /**
     * Ten-digit codes, each with a hyphen on both sides including the first and last, so searching
     * for a code wrapped in hyphens matches a whole entry and never a fragment of a longer one.
     */
    public final String SHAMPOO_LIST = "-3305100000-3305900009-3306100000-3925908001-";
}
