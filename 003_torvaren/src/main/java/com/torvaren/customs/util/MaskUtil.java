/*
 * Fills bracketed placeholders in a mask from an Instance: each [name] or [name:format] is
 * replaced by what proccessRule returns for that name, or removed when it returns null. The known
 * names are g44dd (a formatted date), g44kd (the value at reg.code) and g34 (the ware's
 * country.code).
 */
package com.torvaren.customs.util;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.configurator.Instance;

public class MaskUtil {

    private static Pattern pattern = Pattern.compile("[^\\[]*\\[([^\\]]*)\\]");

    private static Pattern insidePattern = Pattern.compile("([^:]+)(?::(.+))?");

    public static String getMask(Instance in, String mask) {
        Matcher matcher = pattern.matcher(mask);
        String nMask = mask;
        // String.replace swaps every occurrence, so a repeated placeholder is filled on its first
        // match.
        while (matcher.find()) {
            String inside = matcher.group(1);
            Matcher insideMatcher = insidePattern.matcher(inside);
            insideMatcher.find();
            String placeholder = "[" + insideMatcher.group(0) + "]";
            String value = proccessRule(in, insideMatcher.group(1), insideMatcher.group(2));
            nMask = nMask.replace(placeholder, value == null ? "" : value);
        }
        return nMask;
    }

    private static String proccessRule(Instance in, String name, String format) {
        name = name.trim();
        format = format == null ? null : format.trim();
        // Names match case-insensitively after trimming. Any failure while formatting the date,
        // such as a null date or no format, returns the format text, and a null result then
        // becomes empty.
        if ("g44dd".equalsIgnoreCase(name)) {
            try {
                Date date = (Date) Util.get(in, "date");
                FilterDateFormat df = new FilterDateFormat(format);
                String fmtd = df.format(date);
                return fmtd;
            } catch (Throwable e) {
                return format;
            }
        }

        if ("g44kd".equalsIgnoreCase(name)) {
            return Util.get(in, "reg.code").toString();
        }

        if ("g34".equalsIgnoreCase(name)) {
            String tmp = (String) Util.get((Instance) Util.get(in, "ware"), "country.code");
            return tmp == null ? "" : tmp;
        }

        return null;
    }

}
