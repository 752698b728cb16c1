package com.torvaren.customs.dbserver;

/**
 * Класс для инкапсуляции операций, которые должны использоваться
 * для специфичных для сервера БД случаев.
 * Все операции - статические
 */
public class ServerDB {

    /**
     * Возвращает является ли сервер БД Firebird
     */
    public static boolean isFirebird() {
        return "org.firebirdsql.jdbc.FBDriver".equals(DriverClassSingleton.getDriverClass());
    }

    /**
     * Возвращает является ли сервер БД MSSQL
     */
    public static boolean isMssql() {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(DriverClassSingleton.getDriverClass());
    }

    /**
     * Возвращает кусок SQL, выполняющий функцию substring. Имеет разные формы в разных СУБД.
     *
     * @param param  - выражение, из которого берется подстрока
     * @param from   - начальная позиция подстроки
     * @param number - длина подстроки, может быть null
     * @return SQL-выражение подстроки для текущей СУБД
     */
    public static String getSubstring(String param, String from, String number) {
        if (isMssql()) {
            return "substring(" + param + "," + from + (number != null ? "," + number : "") + ")";
        }

        if (isFirebird()) {
            return "substring(" + param + " from " + from + (number != null ? " for " + number : "") + ")";
        }

        return "substr(" + param + "," + from + (number != null ? "," + number : "") + ")";
    }

    public static String getLength(String param) {
        if (isMssql()) {
            return "len(" + param + ")";
        }

        if (isFirebird()) {
            return "char_length(" + param + ")";
        }

        return "length(" + param + ")";
    }
}
