/*
 * Keeps a process-wide map from KEYS to configuration values, mostly file system paths, which init
 * loads once from the customs resource bundle and the servlet context. Most bundle entries are web
 * paths that getRealPath turns into absolute ones. A few are flags parsed to Boolean or plain
 * strings stored as read. getValue and setValue guard the map with its own monitor, so other code
 * may read or override entries at any time. init also empties the MS Access temporary directory
 * through clear.
 */
package com.torvaren.customs.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;

/**
 * All state is static; the class has no instance members.
 */
public class CacheManager {
    
    /**
     * Bundle key names read by init. For several of them the cached KEYS constant has another
     * name, such as REPORT_FONT_ARIAL stored under ARIAL_PATH.
     */
    private static final String JASPER_REPORT_CLASSPATH = "JASPER_REPORT_CLASSPATH";

    private static final String REPORT_TEMPL_DIR = "REPORT_TEMPL_DIR";

    private static final String REPORT_FONT_ARIAL = "REPORT_FONT_ARIAL";

    private static final String REPORT_FONT_TAHOMA = "REPORT_FONT_TAHOMA";

    private static final String REPORT_FONT_COURIER = "REPORT_FONT_COURIER";

    private static final String REPORT_TEMPLATE_XSLT = "REPORT_TEMPLATE_XSLT";

    private static final String REPORT_FONT_COURBD = "REPORT_FONT_COURBD";

    private static final String REPORT_FONT_LUCIDA = "REPORT_FONT_LUCIDA";

    /**
     * Физическое расположение шаблона MsAccess
     */
    private static final String CARGO_MDB = "CARGO_MDB";
    
    /**
     * Физическое расположение каталога для
     * создания временных таблиц под MsAccess
     */
    private static final String TEMP_DIR_MDB = "TEMP_DIR_MDB";

    private static final String SERIALIZE_REPORT = "SERIALIZE_REPORT";

    /** Пути для XSD валидации */
    private static final String XSD_VALIDATION_US = "XSD_VALIDATION_US";
    private static final String XSD_VALIDATION_DT = "XSD_VALIDATION_DT";
    private static final String XSD_VALIDATION_KDT = "XSD_VALIDATION_KDT";
    private static final String XSD_VALIDATION_DTS = "XSD_VALIDATION_DTS";
    private static final String XSD_VALIDATION_VDT = "XSD_VALIDATION_VDT";
    private static final String XSD_VALIDATION_EPIAUTO = "XSD_VALIDATION_EPIAUTO";
    private static final String XSD_VALIDATION_EPIRW = "XSD_VALIDATION_EPIRW";
    private static final String XSD_VALIDATION_EPIAIR = "XSD_VALIDATION_EPIAIR";


    /**
     * The EC_DT and EC_PTD bundle keys differ from their KEYS names by the extra REPORT_ part, so
     * init reads them through these constants.
     */
    private static final String EC_DT_REPORT_TEMPLATE_XSLT = "EC_DT_REPORT_TEMPLATE_XSLT";
    private static final String EC_PTD_REPORT_TEMPLATE_XSLT = "EC_PTD_REPORT_TEMPLATE_XSLT";
    private static final String XSD_VALIDATION_EC = "XSD_VALIDATION_EC";
    private static final String EPI_REP_DOC_TEMPLATE_XSLT = "EPI_REP_DOC_TEMPLATE_XSLT";


    /**
     * Спиcок ключей к сущностям кеша
     */
    public static enum KEYS {
        /**
         * Every key lives in one shared map. init reads most of its bundle entries by the
         * constant's own name, so renaming a constant also changes the bundle key it expects. Keys
         * that init never fills, such as REPORT_COMMON or CLIENT_VERSION, stay null until setValue
         * stores them.
         */
        JASPER_REPORT_CLASS_PATH,
        JASPER_REPORT_TEMPL_DIR,
        ROOT_PATH,
        REPORT_TXT,
        REPORT_COMMON,
        EDCD_REPORT_COMMON,
        REPORT_CARGO_1,
        REPORT_CARGO_2,
        REPORT_CARGO_3,
        REPORT_CARGO_ADD_BLANK,
        ARIAL_PATH,
        COURBD_PATH,
        LUCIDA_PATH,
        /**
         * Физическое расположение шаблона MsAccess
         */
        CARGO_MDB,

        /**
         * Физическое расположение каталога для
         * создания временных таблиц под MsAccess
         */
        TEMP_DIR_MDB,

        /**
         * SERIALIZE_REPORT, CACHE_REPORT and COMPILER_KEEP_JAVA_FILE hold Boolean values, not
         * paths, and callers must cast accordingly.
         */
        SERIALIZE_REPORT,

        CACHE_REPORT,

        COMPILER_KEEP_JAVA_FILE,   // для jasper

        CARGO_DBF,                  //   полный путь к файлу
        DT_MTZ_DBF,
        DT_SIM_DBF,
        COMISSION_DBF,

        TEMP_DIR_DBF,               //  директория для временных файлов
        TEMP_CARGO_DIR_DBF,
        TEMP_DT_MTZ_DIR_DBF,
        TEMP_DT_SIM_DIR_DBF,
        TEMP_COMISSION_DIR_DBF,

        DCD_DBF,

        TEMP_DCD_DIR_DBF,

        TC_FCCP_DBF,
        FCCP_DBF,
        USERLOG_DBF,

        /**
         * Пути для преобразования ВДТ в ДТ и для импорта csv
         * */
        VDT_CONVERT_TO_DT_CLIENTS,
        VDT_IMPORT_CSV_CLIENTS,

        TEMP_USERLOG_DIR_DBF,
        TEMP_FCCP_DIR_DBF,          //  директории для временных файлов,
        TEMP_TC_FCCP_DIR_DBF,       //  образованных при экспорте даных в ДБФ-фалы

        DCC1_DBF,
        TEMP_DCC1_DIR_DBF,

        DCC2_DBF,
        TEMP_DCC2_DIR_DBF,

        //** пути для обновлений **//
        UPDATES, //** путь к каталогу обновлений

        REPORT_DCD_1,
        REPORT_DCD_2,
        REPORT_DCD_ADD_BLANK,
        REPORT_FCCP_1,
        REPORT_FCCP_2,
        REPORT_FCCP_ADD_BLANK,

        REPORT_DCC1_1,
        REPORT_DCC1_2,
        REPORT_DCC1_ADD_BLANK,

        REPORT_DCC2_1,
        REPORT_DCC2_2,
        REPORT_DCC2_ADD_BLANK,

        WEB_INF,

        DCD_DEFAULT,
        DCC1_DEFAULT,
        DCC2_DEFAULT,

        CLIENT_VERSION,

        REPORT_COMMON_BIG,

        TEMPLATE_XSLT,

        XSD_VALIDATION_US,
        XSD_VALIDATION_DT,
        XSD_VALIDATION_KDT,
        XSD_VALIDATION_DTS,
        XSD_VALIDATION_VDT,
        XSD_VALIDATION_EPIAUTO,
        XSD_VALIDATION_EPIRW,
        XSD_VALIDATION_EPIAIR,

        EC_DT_TEMPLATE_XSLT,
        EC_PTD_TEMPLATE_XSLT,
        XSD_VALIDATION_EC,
        EPI_REP_DOC_TEMPLATE_XSLT,

        TAHOMA_PATH,
        COURIER_PATH
    }

    /**
     * Set at the end of init even when loading failed partway, so a second init never retries.
     */
    private static boolean initialized = false;

    /**
     * Values are typed Object because entries are String paths, Boolean flags or whatever setValue
     * stores. getValue returns null for any key never set.
     */
    private static Map<KEYS, Object> map = new HashMap<KEYS, Object>();

    public static Object getValue(KEYS arg) {
        synchronized (map) {
            return map.get(arg);
        }
    }

    /**
     * Overwrites any earlier value, including one loaded by init.
     */
    public static void setValue(KEYS arg, Object val) {
        synchronized (map) {
            map.put(arg, val);
        }
    }

    public static void init(ServletContext ctx) {
        if (initialized) {
            return;
        }
        // The web application's root on disk, with a trailing separator so callers can append
        // relative names directly.
        setValue(KEYS.ROOT_PATH, new File(ctx.getRealPath("/")).getPath() + File.separator);
        // getBundle sits outside the try, so a missing customs bundle propagates out of init and
        // leaves initialized false.
        ResourceBundle bundle = ResourceBundle.getBundle("customs");
        // Each getString throws if its key is absent. The catch then skips every later entry,
        // leaving those keys null, and the MDB temporary directory is not cleared.
        try {
            String tmp = bundle.getString(JASPER_REPORT_CLASSPATH);
            // нужно сепарировать
            StringTokenizer tk = new StringTokenizer(tmp,";",false);
            StringBuffer path = new StringBuffer();
            while(tk.hasMoreTokens()) {
                String tok = tk.nextToken();
                // getRealPath returns null when a path cannot be translated to disk, and
                // StringBuffer then appends the text null.
                path.append(ctx.getRealPath(tok));
                if (tk.hasMoreTokens()) path.append(";");
            }
            setValue(KEYS.JASPER_REPORT_CLASS_PATH, path.toString());

            tmp = bundle.getString(REPORT_TEMPL_DIR);

            // The lookups below also go through getRealPath, so a value that cannot be mapped to
            // disk is cached as null.
            setValue(KEYS.JASPER_REPORT_TEMPL_DIR, ctx.getRealPath(tmp));
            tmp = bundle.getString(REPORT_FONT_ARIAL);
            setValue(KEYS.ARIAL_PATH, ctx.getRealPath(tmp));
            tmp = bundle.getString(REPORT_FONT_TAHOMA);
            setValue(KEYS.TAHOMA_PATH, ctx.getRealPath(tmp));
            tmp = bundle.getString(REPORT_FONT_COURIER);
            setValue(KEYS.COURIER_PATH, ctx.getRealPath(tmp));


            tmp = bundle.getString(REPORT_TEMPLATE_XSLT);
            setValue(KEYS.TEMPLATE_XSLT, ctx.getRealPath(tmp));
            

            tmp = bundle.getString(REPORT_FONT_COURBD);
            setValue(KEYS.COURBD_PATH, ctx.getRealPath(tmp));
            tmp = bundle.getString(REPORT_FONT_LUCIDA);
            setValue(KEYS.LUCIDA_PATH, ctx.getRealPath(tmp));


            tmp = bundle.getString(CARGO_MDB);
            setValue(KEYS.CARGO_MDB, ctx.getRealPath(tmp));
            tmp = bundle.getString(TEMP_DIR_MDB);
            setValue(KEYS.TEMP_DIR_MDB, ctx.getRealPath(tmp));

            // From here on most bundle keys equal the enum names. Each step reads
            // KEYS.X.toString() and stores the resolved path under that same constant.
            tmp = bundle.getString(KEYS.CARGO_DBF.toString());
            setValue(KEYS.CARGO_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.DT_MTZ_DBF.toString());
            setValue(KEYS.DT_MTZ_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.DT_SIM_DBF.toString());
            setValue(KEYS.DT_SIM_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.COMISSION_DBF.toString());
            setValue(KEYS.COMISSION_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_DIR_DBF.toString());
            setValue(KEYS.TEMP_DIR_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_CARGO_DIR_DBF.toString());
            setValue(KEYS.TEMP_CARGO_DIR_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_DT_MTZ_DIR_DBF.toString());
            setValue(KEYS.TEMP_DT_MTZ_DIR_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_DT_SIM_DIR_DBF.toString());
            setValue(KEYS.TEMP_DT_SIM_DIR_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_COMISSION_DIR_DBF.toString());
            setValue(KEYS.TEMP_COMISSION_DIR_DBF, ctx.getRealPath(tmp));


            tmp = bundle.getString(KEYS.DCD_DBF.toString());
            setValue(KEYS.DCD_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_DCD_DIR_DBF.toString());
            setValue(KEYS.TEMP_DCD_DIR_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.FCCP_DBF.toString());
            setValue(KEYS.FCCP_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.USERLOG_DBF.toString());
            setValue(KEYS.USERLOG_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.VDT_CONVERT_TO_DT_CLIENTS.toString());
            setValue(KEYS.VDT_CONVERT_TO_DT_CLIENTS, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.VDT_IMPORT_CSV_CLIENTS.toString());
            setValue(KEYS.VDT_IMPORT_CSV_CLIENTS, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TC_FCCP_DBF.toString());
            setValue(KEYS.TC_FCCP_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_FCCP_DIR_DBF.toString());
            setValue(KEYS.TEMP_FCCP_DIR_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_USERLOG_DIR_DBF.toString());
            setValue(KEYS.TEMP_USERLOG_DIR_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_TC_FCCP_DIR_DBF.toString());
            setValue(KEYS.TEMP_TC_FCCP_DIR_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.DCC1_DBF.toString());
            setValue(KEYS.DCC1_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_DCC1_DIR_DBF.toString());
            setValue(KEYS.TEMP_DCC1_DIR_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.DCC2_DBF.toString());
            setValue(KEYS.DCC2_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.TEMP_DCC2_DIR_DBF.toString());
            setValue(KEYS.TEMP_DCC2_DIR_DBF, ctx.getRealPath(tmp));

            tmp = bundle.getString(SERIALIZE_REPORT);
            // new Boolean gives TRUE only for the text true in any letter case. Any other text,
            // such as yes or 1, gives FALSE.
            setValue(KEYS.SERIALIZE_REPORT, new Boolean(tmp));

            tmp = bundle.getString(KEYS.CACHE_REPORT.toString());
            setValue(KEYS.CACHE_REPORT, new Boolean(tmp));

            tmp = bundle.getString(KEYS.COMPILER_KEEP_JAVA_FILE.toString());
            setValue(KEYS.COMPILER_KEEP_JAVA_FILE, new Boolean(tmp));

            tmp = bundle.getString(KEYS.UPDATES.toString());
            setValue(KEYS.UPDATES, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.REPORT_TXT.toString());
            setValue(KEYS.REPORT_TXT, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.WEB_INF.toString());
            setValue(KEYS.WEB_INF, ctx.getRealPath(tmp));

            // The three default entries are stored as raw bundle text and are not passed through
            // getRealPath.
            tmp = bundle.getString(KEYS.DCD_DEFAULT.toString());
            setValue(KEYS.DCD_DEFAULT, tmp);

            tmp = bundle.getString(KEYS.DCC1_DEFAULT.toString());
            setValue(KEYS.DCC1_DEFAULT, tmp);

            tmp = bundle.getString(KEYS.DCC2_DEFAULT.toString());
            setValue(KEYS.DCC2_DEFAULT, tmp);

            tmp = bundle.getString(KEYS.XSD_VALIDATION_US.toString());
            setValue(KEYS.XSD_VALIDATION_US, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.XSD_VALIDATION_DT.toString());
            setValue(KEYS.XSD_VALIDATION_DT, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.XSD_VALIDATION_KDT.toString());
            setValue(KEYS.XSD_VALIDATION_KDT, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.XSD_VALIDATION_DTS.toString());
            setValue(KEYS.XSD_VALIDATION_DTS, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.XSD_VALIDATION_VDT.toString());
            setValue(KEYS.XSD_VALIDATION_VDT, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.XSD_VALIDATION_EPIAUTO.toString());
            setValue(KEYS.XSD_VALIDATION_EPIAUTO, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.XSD_VALIDATION_EPIRW.toString());
            setValue(KEYS.XSD_VALIDATION_EPIRW, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.XSD_VALIDATION_EPIAIR.toString());
            setValue(KEYS.XSD_VALIDATION_EPIAIR, ctx.getRealPath(tmp));

            tmp = bundle.getString(EC_DT_REPORT_TEMPLATE_XSLT);
            setValue(KEYS.EC_DT_TEMPLATE_XSLT, ctx.getRealPath(tmp));

            tmp = bundle.getString(EC_PTD_REPORT_TEMPLATE_XSLT);
            setValue(KEYS.EC_PTD_TEMPLATE_XSLT, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.XSD_VALIDATION_EC.toString());
            setValue(KEYS.XSD_VALIDATION_EC, ctx.getRealPath(tmp));

            tmp = bundle.getString(KEYS.EPI_REP_DOC_TEMPLATE_XSLT.toString());
            setValue(KEYS.EPI_REP_DOC_TEMPLATE_XSLT, ctx.getRealPath(tmp));

            // Runs last, after every key has loaded, and empties the directory that TEMP_DIR_MDB
            // resolved to.
            tmp = (String) getValue(KEYS.TEMP_DIR_MDB);
            clear(tmp);
        } catch (Exception e) {
            e.printStackTrace ();
        }
        initialized = true;
    }

    /**
     * Deletes everything inside dir but keeps dir itself. Subdirectories are emptied recursively
     * before their own delete, because File.delete fails on a non-empty directory.
     */
    private static void clear(String dir) {
        try {
            File file = new File(dir);
            if (file.exists() && file.isDirectory()) {
                String[] files = file.list();
                // list returns null on an I/O error, and the loop condition treats that as no
                // entries.
                for(int i=0; files!=null && i < files.length; i++) {
                    File tmp = new File(dir+"/"+files[i]);
                    if (tmp.exists() && tmp.isDirectory()) {
                        clear(dir+"/"+files[i]);
                        tmp.delete();
                    }else if (tmp.exists() && tmp.isFile()) {
                        // The results of delete are ignored, so entries that cannot be removed are
                        // left in place without notice.
                        tmp.delete();
                    }
                }
            }
        } catch (Exception e) {
           // Any failure is printed and swallowed, so clear never stops init.
           e.printStackTrace();
        }
    }

}
