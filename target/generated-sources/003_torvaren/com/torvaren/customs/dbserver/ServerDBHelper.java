package com.torvaren.customs.dbserver;

/**
 * Вспомогательный класс, который возвращает список таблиц и название поля, содержащего ссылку на товар, для
 * определенного вида товара
 */

public class ServerDBHelper {
    private final static String[][] DT_TABLES = new String[][]{
            {"DTPresentedDocument", "ware"},
            {"DTPrecedingDocument", "ware"},
            {"DTPayments", "ware"},
            {"DTRateOutputWare", "ware"},
            {"DTSubstitute", "ware"},
            {"DTProcessingOperations", "ware"},
            {"DTWareIdMethod", "ware"},
            {"DTProcessingWareDescription", "ware"},
            {"DTProcessingWaste", "ware"},
            {"DTContainerNumber", "ware"},
            {"DTWareDescription", "ware"},
            {"TransportCharges", "ware"},
            {"DTAutoInfo", "ware"},
            {"DTWareGroupInformation", "ware"},
            {"dtWare", "id"},
            {"DTSurcharges", "ware"},
            {"CIMList", "ware"},
            {"CIMRange", "ware"},


    };

    private final static String[][] UT_TABLES = new String[][]{
            {"DTPresentedDocument", "ware"},
            {"DTPayments", "ware"},
            {"DTWareDescription", "ware"},
            {"dtWare", "id"},

    };

    private final static String[][] US_TABLES = new String[][]{
            {"DTPresentedDocument", "ware"},
            {"DTPayments", "ware"},
            {"DTWareDescription", "ware"},
            {"dtWare", "id"},

    };

    private final static String[][] ST_TABLES = new String[][]{
            {"DTPresentedDocument", "ware"},
            {"dtWare", "id"},

    };

    private final static String[][] TD_TABLES = new String[][]{
            {"TDPresentedDocument", "ware"},
            {"TDPrecedingDocument", "ware"},
            {"TDCustomPaymentsCalculation", "ware"},
            {"DTContainerNumber", "ware"},
            {"TDWare", "id"},
    };
    private final static String[][] GTD_TABLES = new String[][]{
            {"Markings", "ware"},
            {"Container", "ware"},
            {"AdditionalDocuments", "ware"},
            {"Documents", "ware"},
            {"Payments", "ware"},
            {"TransportCharges", "ware"},
            {"Wares", "id"},
    };
    private final static String[][] DCC1_TABLES = new String[][]{
            {"Dcc1Position", "ware"},
            {"Dcc1AddDescription", "ware"},
            {"DTWareDescription", "ware"},

            {"Dcc1Wares", "id"}
    };
    private final static String[][] FCCP_TABLES = new String[][]{
            {"DTWareDescription", "ware"},
            {"DTWareGroupInformation", "ware"},
            {"DTPresentedDocument", "ware"},
            {"TcFccpPayments", "ware"},
            {"TcFccpCalculationDetails", "ware"},
            {"FccpWares", "id"},
    };
    private final static String[][] DCC2_TABLES = new String[][]{
            {"Dcc1Position", "ware"},
            {"Dcc2Wares", "id"},
    };
    private final static String[][] DTChildTypes = new String[][]{
            {"surcharges", "ware"},
    };

    public static String[][] getTablesWithWareIds(WareTypesForDel typeForDel) {
        switch (typeForDel) {
            case GTD:
                return GTD_TABLES;
            case DT:
            case KDT:
                return DT_TABLES;
            case TD:
                return TD_TABLES;
            case DTS2:
            case DCC1:
                return DCC1_TABLES;
            case FCCP:
                return FCCP_TABLES;
            case DCC2:
                return DCC2_TABLES;
            case ST:
                return ST_TABLES;
            case US:
            case UT:
                return UT_TABLES;
            default:
                return null;
        }
    }

    public static String[][] getChildTypesOnParentForm(WareTypesForDel typesForDel) {
        switch (typesForDel) {
            case DT:
                return DTChildTypes;
            default:
                return null;
        }
    }

}
