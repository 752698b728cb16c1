package com.torvaren.ujs.engine;

/**
 * Список стандартных констант, используемых во всей системе
 *
 */
public interface Constants {

    public static final String CREATE_SUBCONTEXT = "csc";
    public static final String CONTEXT_ID = "cid";
    public static final String INSTANCE_ID = "iid";
    public static final String INTERCEPTOR_ID = "wid";
    public static final String CONTEXT_PREFIX = "s_";
    public static final String CONTEXT_PARAMETERS = "_context_parameters_";
    public static final String CONTEXT_SAME = "same";
    public static final String DELETE_SET_ID_NAME = "deleteSetIdName";
    public static final String WARE_NUM = "wind";
    public static final String COMMAND = "cmd";
    public static final String SAVE = "save";
    public static final String ASYN_SAVE = "asave";

    public static final String EDIT = "edit";
    public static final String UPDATE = "update";

    public static final String NEXT = "next";
    public static final String CREATE = "create";

    public static final String VALIDATE = "val";

    public static final String REPORT = "report";

    public static final String SIMPLE = "simple";

    public static final String GLOBAL_INSTANCE = "global_instance";

    public static final String GLOBAL_INSTANCE_DESC = "global_instance_desc";

    public static final String OPERATION = "op";

    public static final String NONE_OPERATIONAL = "none";

    public static final String LIST = "list";

    public static final String DATAUSER = "dataUser";

    public static final String DATA = "data";

    public static final String PARAMETER = "param";

    public static final String TYPE = "typeName";
    public static final String TYPE_WARE = "typeWare";
    public static final String TYPE_WARE_CONSIGNMENT = "typeWareConsignment";
    public static final String TYPE_INDIVIDUAL_WAYBILL = "typeIndividualWaybill";
    public static final String CURRENT_NAME = "currentName";
    public static final String TYPE_CHILD = "typeChild";
    public static final String PATH = "path";
    public static final String ATTRIBUTE_NAME = "attrName";
    public static final String ITEM_INDEX = "itemIndex";
    public static final String PREFIX = "prefix";

    public static final String CLASS = "clazz";

    public static final String BLANK_TYPE = "blank_type";

    public static final String TASK = "_task_";

    public static final String IS_4053 = "is4053";

    public static final String LEVEL = "_level_ctx";

    public static final String CONTEXT = "_current_ctx";

    public static final String USER = "_user";

    public static final String BUILD = "_build_";

    public static final String FORM = "_form";

    public static final String TYPE_FACTORY = "_type_factory";

    public static final String ERRORS = "_control_errors_";

    public static final String PAYMENTS = "_payments_";

    public static final String CUSTOMS_UPDATE = "_custom_update_";

    public static final String INITIALIZER = "_initializer_";

    // Extended logic
    public static final String TYPES_TO_CONVERT = "_types_to_convert_";
    public static final String TYPES_TO_XMLREPORT = "_types_to_xmlreport_";
    public static final String IS_DT_STAT_COST_FILLED = "isDTStatisticCostFilled";

    public static final String SETTINGS_VALUE = "_settings_value_";

    public static final String NOMENCLATURE = "_nomenclature_";

    public static final String FILTER_PAGE_SIZE = "FILTER_PAGE_SIZE";

    public static final String JUST_VIEWED_CONF = "_just_viewed_configuration_";

    public static final String FIELD = "field";

    public static final String ID = "id";

    public static final String VALUE = "value";

    public static final String INDEX = "index";

    public static final String SYNCH_AFTER_LOAD = "synch";

    public static final String ADDITIONAL_COMMAND = "addCommand";

    public static final String COMMON_DEC_DATE = "declarationDate";

    public static final String SHOW_ALL_BTN_VISIBLE = "showAllBtnVisible";

    public static final String IS_CURRENCY_PAGE = "isCurrencyPage"; // страница интеграции с центробанком "Новый" вид

    // Show document's registered blanks in RegisteredBlanks window
    public static final String SHOW = "show";

    public static final String FAKE = "fake";

    public static final String TOP = "top";

    public static final String CHARSET = "Charset";

    public static final String CLASS_CONTROL = "classControl";

    // параметр означает то что документ был синхронизирован
    public static final String SYNCHRONIZE = "synchronize";

    public static final String ERROR_MANAGER = "error_manager";

    public static final String CONVERT_FOCUS_TYPE = "convertFocusType";

    public static final String SHOW_ALL_BTN = "showAllBtn"; // параметр для отображения показать все в фильтрации

    public static final String FILTER_ON_APPLY_RATE_DATE = "filterOnApplyRateDate";
    public static final String FILTER_ON_SELECTED_DATE = "filterOnSelectedDate";

    public static final String FILTER_ON_VDT_OR_DECLARATION_DATE = "filterOnVdtOrDeclarationDate";

    public static final String EXPLANATION = "explanation";

    public final static String PIA_CLIENTS = "-600048566-101561144-600390798-";

    // Клиенты, для которых фильтруется импорт csv
    public static final String VDT_IMPORT_CSV_CLIENTS = "-101561144-400046213-690020901-600046788-100343982-200318441-191084893-590700251-" +
            "100006988-600125834-400003551-600005572-200676553-190282391-300598484-400024166-500041325-101129399-192532549-600003222-290459104-101166407-" +
            "192170051-200652036-811003078-590618989-800009185-101166407-400031289-400010873-200048573-400025915-300228365-100320487-809000765-" +
            "690372369-100349860-190153542-600233642-700117487-700075556-100211261-100122846-290418353-400069905-790260260-690655159-101326441-700116054-" +
            "200020262-191006598-100185185-790224401-600048566-691846376-100025811-100049068-692108766-400234911-600009233-600394829-300219408-690655942" +
            "-100373962-190704144-692108766-692108766-190859074-690617312-690628946-100135676-192170051-190941276-100063724-";

    // Клиенты, ктороые могут конвертировать в ДТ
    public static final String VDT_CONVERT_TO_DT_CLIENTS = "-101561144-690020901-100343982-700068923-600024620-300059047-700008856-300053207-200168345-" +
            "200318441-200037600-500839315-300082076-700123720-200548397-191084893-200030514-500040691-200656098-590700251-100006988-600125834-600073968-" +
            "400003551-200007250-690604286-200219483-600005572-400083186-190282391-300598484-500013879-400024166-300084770-500041325-500052124-809000553-" +
            "101129399-192532549-300003144-600003222-600031529-100088732-290459104-101166407-600143054-200100328-192170051-200034522-200002019-101439397-" +
            "400010873-600143054-200652036-500047627-400047886-300125187-600075003-590618989-800009185-101166407-500021638-400031289-700016217-100055049-" +
            "400025915-300228365-100320487-809000765-500036524-100349860-190153542-600233642-100534485-600017855-590586728-700117487-700075556-400052406-" +
            "400074854-790282162-100076993-400021353-100076993-100211261-100122846-290418353-400069905-500218629-790260260-400069522-500218629-500046539-" +
            "390401182-690655159-101326441-700116054-200020262-191006598-100185185-100135676-790224401-400078768-600048566-691846376-100921458-490419789-" +
            "100025811-100965157-100049068-690652001-400234911-600394829-390296838-400046213-192039638-800002323-391123917-590118065-500053876-500232200-" +
            "600038906-100373962-100128525-191122683-190704144-190859074-400063552-700008856-400046213-810000071-191788976-690628946-192170051-" +
            "390285498-100010198-600124825-191689538-100007096-";

    /**
     * Клиенты, которые могут пользоваться функцией проверки ИП
     */
    public static final String INTELLECTUAL_PROPERTY_VERIFY = "-101561144-191432546-690617312-500036524-100320487-200676553-600048566-700008856-191126117-" +
            "200652036-";

    public static final String EC_IMPORT_CSV_CLIENTS = "-100155350-101561144-192169455-690664113-100349064-";

    // Клиенты, для которых доступна конвертация ТД в ЕПИ
    public static final String TD_CONVERT_TO_EPI_CLIENTS = "-101561144-800000320-590999029-191126117-";


    public static final String TD_CONVERT_TO_EPI_RW_CLIENTS = "-191184235-101561144-200269015-300985791-";

    // Клиенты, которые могут конвертировать ДТ в ВДТ (по типам документов)
    public static final String DT_CONVERT_TO_VDT_CLIENT = "-101561144-600046788-391123917-790260260-690668083-690660279-700008856-101326441" +
            "-600017855-100010198-200652036-100007096-";

    // Клиенты, для которых фильтруется импорт csv
    public static final String DTS2_IMPORT_CSV_CLIENTS = "-101561144-";

    // клиентам, у которых заданы данные параметры доступен функционал: "Импорт из Excel для ВЛП"
    public static final String ONLY_FOR_BTS = "-101561144-";

    // Клиенты, с которыми возможна обратная загрузка конвертированного ЕПИ
    public static final String EPI_SEARCH_CLIENTS = "-101561144-";

    //Клиенты, которые получают сведения по всем запросам
    public static final String PR_VIEW_ALL_REQUESTS_CLIENTS = "-101561144-";


    //Клиенты с возможностью заполнении данных по типа ДО МТ
    public static final String CONFORMITY_DECLARATION_CLASSIFIER = "-101561144-";
    // Версия клиента
    public static final String CLIENT_VERSION = "2.20";

    // Список доступных версий UJS клиентов
    public final static String[] ALLOWED_CLIENT_VERSIONS = new String[]{CLIENT_VERSION};

    /*
     * Клиентам, у которых в данном поле указан CLIENT_GUID возможно каждому внутри разных документов указать уникальный СО
     */
    public final static String TD_CONVERT_TO_SO_CLIENT = "-101561144-191126117-590802780-190941276-";

    public static final String GUARANTEE_CERTIFICATE_DOC_CLASSIFIER = "-101561144-";

    public static final String CUT_VERSION_CLIENT = "-111111111-";

    //Клиенты, которым требуется в выгрузку XML включать Содержание подписи документа v2
    public static final String XML_REPORT_CLIENT = "-101561144-192542699-810001302-811003078-590700302-100205408-500022116-200030514-191006598-" +
            "200034522-800009568-600048566-";

    //возможность отображения валют, хранимых в приложении, и загрузка файлов XML
    public static final String LOAD_CURRENCY_FROM_XML_CLIENT = "-690655901-";

    // Данные по веб-сервису взаимодействия с НЦЭУ
    public static final String NCES_WS_URL = "http://portal.gov.by:8080/BTS_ECD_SOFTBOX/SoftBoxService";
    public static final String NCES_REST_WS_URL = "http://apimgw.nces.by:8277/ServiceISZL/ecd/v1";
    public static final String NCES_AUTHORIZATION_TOKEN = "YOUR_NCES_AUTHORIZATION_TOKEN";

    // название папок, которые невозможно создать под Системным администратором
    public static final String[] INVISIBLE_PACKAGE_NAME_ADMIN = new String[]{"Журнал переданных ЭТД", "Платежки", "Архив"};
    // tab'ы, которые невозможно создать под Системным администратором
    public static final String[] INVISIBLE_PACKAGE_TYPE_ADMIN = new String[]{
            "DTDeclaration", "KDTDec", "TDDeclaration", "Dcc1Declaration", "Dts2Declaration",
            "KDTTs", "TDTSDeclaration", "STDeclaration", "DTUS", "GuaranteeCertificate",
            "VDTDeclaration", "EpiDeclaration", "ECDeclaration"
    };
    // доступные настройки администратора для клиента
    public final static String[] VISIBLE_PROPERTY_ADMIN = new String[]{"connection", "performance", "proxy"};

    // tab'ы, которые невозможно создать под Сокращенной версией
    public static final String[] INVISIBLE_PACKAGE_TYPE_CUT_VERSION = new String[]{
            "DTDeclaration", "KDTDec", "TDCommonEPI", "TDCommonExport", "TDEDCommonExport", "Dcc1Declaration", "Dts2Declaration",
            "KDTTs", "TDTSDeclaration", "STDeclaration", "DTUS", "GuaranteeCertificate",
            "VDTDeclaration", "EpiRailwayDeclaration", "ECDeclaration"
    };
    // папки, которые невозможно создать под Сокращенной версией
    public static final String[] INVISIBLE_PACKAGE_NAME_CUT_VERSION = new String[]{"Журнал переданных ЭТД", "Платежки", "Выгрузка данных"};

    // поддерживаемые операции для пакетов
    public static final String PRINT = "PRINT";
    public static final String UNLOAD_XML = "UNLOAD_XML";
    public static final String IMPORT_CSV = "IMPORT_CSV";
    public static final String ADMIN_EXPORT_XML = "ADMIN_EXPORT_XML";
    public static final String CREATE_DECLARATION = "CREATE";
    public static final String DELETE_DECLARATION = "DELETE";
    public static final String COPY_DECLARATION = "COPY";
    public static final String CONVERT_DECLARATION = "CONVERT";
    public static final String LOAD_XML = "LOAD_XML";

    //имена полей для фильтра корзины
    public static final String TO_TRASH = "toTrash";
    public static final String IS_TRASH = "isTrash";
    public static final String REQUEST_STATUSES = "requestStatuses";

    // данные для авторизации при запросе в НЦЭУ
    public final static String LOGIN = "login";
    public final static String PASSWORD = "password";
    public final static String NCES_GUID = "ncesguid";
}
