package com.torvaren.customs.control;

/**
 * КОНСТАНТЫ ДЛЯ БЛОКОВ КОНТРОЛЕЙ
 */
public interface ControlConstants {
    public static final String WARES = "wares";
    public static final String PLACE_AMOUNT = "placeAmount";
    public static final String NET_WEIGHT = "netWeight";
    public static final String GROSS_WEIGHT = "grossWeight";
    public static final String UNIT_DUE_SHORT = "unitDue.short";
    public static final String UNIT_ADD_SHORT = "unitAdd.short";
    public static final String UNIT_AMOUNT = "unitAmount";
    public static final String DUE_QUANTITY = "dueQuantity";
    public static final String SPEC_QUANTITY = "quantity";
    public static final String UNIT_SPEC_SHORT = "unit.short";
    public static final String EXCISE_QUANTITY = "exciseQuantity";
    public static final String UNIT_EXCISE_SHORT = "unitExcise.short";
    public static final String STZ_QUANTITY = "STZQuantity";
    public static final String UNIT_STZ_SHORT = "unitSTZ.short";
    public static final String QUOTA_QUANTITY = "quotaQuantity";
    public static final String UNIT_QUOTA_SHORT = "QuotaMeasureUnitQualifierCode.short";
    public static final String QUOTA_QUANTITY2 = "quotaQuantity2";
    public static final String UNIT_QUOTA_SHORT2 = "QuotaMeasureUnitQualifierCode2.short";
    public static final String DECL_DATE = "declarationDate";
    public static final String LABILITY_DATE = "liabilityDate";
    public static final String DOCUMENTS = "documents";
    public static final String REG_CODE = "reg.code";
    public static final String INVOICE_COST = "invoiceCost";
    public static final String CURRENCY_RATIO = "currencyRatio";
    public static final String CURRENCY_EXCHANGE_CURRENCY = "currencyExchange.currency";
    public static final String CUSTOM_COST = "customCost";
    public static final String STATISTIC_COST = "statisticCost";
    public static final String PAYMENT_FORM_CODE = "paymentForm.code";
    public static final String PAYMENT_DATE = "paymentDate";
    public static final String CURRENT_REGIME_CODE = "currRegime.code";
    public static final String ADD_DOC = "addDoc";
    public static final String TOTAL_COST = "totalCost";
    public static final String CALCULATION_DETAILS = "calculationDetalis";
    public static final String DOC_DATE = "docDate";
    public static final String PAYMENT_CODE = "payment.code";
    public static final String SUM = "sum";
    public static final String PAYMENTS = "payments";
    public static final String GROUP_PAYMENTS = "groupPayment";
    public static final String EXEMPTION = "exemption";
    public static final String MODE_CODE = "mode.code";
    public static final String CURRENCY_EXCHANGE_USD_CURRENCY = "currencyExchangeUSD.currency";
    public static final String CURRENCY_EXCHANGE_EUR_CURRENCY = "currencyExchangeEUR.currency";
}
