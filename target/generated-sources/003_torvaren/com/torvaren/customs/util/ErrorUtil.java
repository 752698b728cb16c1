package com.torvaren.customs.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.configurator.Instance;

/**
 * Класс утилита для расшифровки ошибок.<br/>
 * Позволяет получать от поля ошибки ссылку на конкретный экземпляр.<br/>
 * Работает с список экземпляров Instance, путь к которым задается специальным
 * выражением.
 *
 */

public class ErrorUtil {

    private static Logger	 log	= Logger.getLogger(ErrorUtil.class);

    private static Pattern	 pattern;

    /**
     * Разбирает выражение и отдает последовательность экземпляров согласно
     * пути.
     *
     * @param instance
     * @return
     */
    public static List<Instance> getInstanceSequence(Instance instance, String path) {
        return parseExpression(instance, path);
    }

    /**
     * Поулчает имя поля, в котором содержится ошибка.
     *
     * @param path
     * @return
     */
    public static String getFieldForInstance(Instance instance, String path) {
        try {
            List<String> list = new LinkedList<String>();
            Matcher matcher = getPattern().matcher(path);
            while (matcher.find()) {
                for (int i = 0; i < matcher.groupCount(); i++) {
                    String str = matcher.group(i);
                    if (str != null && !"".equals(str)) {
                        list.add(str);
                    }
                }
            }
            if (list.size() == 0) {
                return "";
            }
            String field = list.remove(list.size() - 1);
            return field;
        } catch (Exception e) {
            log.error("Error occured during field retriving", e);
        }
        return "";
    }

    /**
     * Создание паттерна
     *
     * @return
     */
    private static Pattern getPattern() {
        if (pattern == null) {
            // block[2].field
            pattern = Pattern.compile("(?:([a-zA-Z0-9]*)\\[([0-9]*)\\]\\.)|([a-zA-Z0-9\\.]*$)");
        }
        return pattern;
    }

    /**
     * Разбиение выражения на части.
     *
     * @return
     */
    private static List<Instance> parseExpression(Instance instance, String expr) {
        try {
            List<String> list = new LinkedList<String>();
            Matcher matcher = getPattern().matcher(expr);
            while (matcher.find()) {
                for (int i = 0; i < matcher.groupCount(); i++) {
                    String str = matcher.group(i);
                    if (str != null && !"".equals(str)) {
                        if (str.charAt(str.length() - 1) != '.') {
                            list.add(str);
                        }
                    }
                }
            }
            List<Instance> out = new LinkedList<Instance>();
            if (list.size() == 0) {
                return out;
            }
            String field = list.remove(list.size() - 1);
            Instance current = instance;
            out.add(current);

            try {
                for (int i = 0; i < list.size(); i = i + 2) {
                    // Тут скастим
                    Collection<Instance> col = (Collection<Instance>) Util.get(current, list.get(i));
                    Integer index = Integer.valueOf(list.get(i + 1));
                    Iterator<Instance> iter = col.iterator();
                    while (iter.hasNext()) {
                        Integer indexBefore = index;
                        index = index - 1;
                        if (indexBefore < 0) {
                            break;
                        }
                        current = iter.next();
                    }
                    if (index < 0) {
                        out.add(current);
                    }
                }
            } catch (Exception e) {
                log.error("Bad format in expression " + expr + "\n", e);
                return new LinkedList<Instance>();
            }
            return out;
        } catch (Exception e) {
            log.error("Error occured during parsing", e);
        }
        return new LinkedList<Instance>();
    }

}
