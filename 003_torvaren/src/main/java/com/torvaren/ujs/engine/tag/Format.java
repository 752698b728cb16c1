package com.torvaren.ujs.engine.tag;

import com.torvaren.customs.util.AbstractNumber;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.UJSBeanComparator;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.codec.digest.DigestUtils;
import org.configurator.Instance;
import org.configurator.attribute.ValueAttribute;

public class Format extends AbstractNumber {
    public static String getText(Object o, String defaultValue) {
    	return getText(o, defaultValue, null);
    }
    
    public static String getText(Object o, String defaultValue, String pattern) {
        if(o == null || "".equals(c(o))) { 
      	  return defaultValue;
        } 
        if (pattern != null) {
            return c(o, pattern);
        }
        return c(o);
    }
    
    public static String c(String obj) {
        if (obj == null) {
            return "";
        }
        return obj;
    }
    
    public static String c(Date obj) {
        if (obj == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(obj);
    }
    
    public static String c(Date obj, String pattern) {
        if (obj == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(obj);
    }

    public static String c(Boolean obj) {
        if (obj == null) {
            return "";
        }
        return obj.booleanValue() ? "1" : "0";
    }
    
    public static String c(Double obj) {
        if (obj == null) {
            return "";
        }
        DecimalFormat formatter = new DecimalFormat("#.####################");
        formatter.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("EN")));
        return formatter.format(obj);
    }
    
    public static String c(Double obj, int scale) {
        if (obj == null) {
            return "";
        }
        DecimalFormat formatter = new DecimalFormat("#.####################");
        formatter.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("EN")));
        String tmp = formatter.format(obj);
        return scale(tmp, scale);
    }
    
    public static String cc(Double obj) {
        if (obj == null) {
            return "";
        }

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("EN"));
        symbols.setGroupingSeparator(' ');
        DecimalFormat formatter = new DecimalFormat("###,###.####################");
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(obj);
    }
    
    public static String cc(Double obj, int scale) {
        if (obj == null) {
            return "";
        }

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("EN"));
        symbols.setGroupingSeparator(' ');
        DecimalFormat formatter = new DecimalFormat("###,###.####################");
        formatter.setDecimalFormatSymbols(symbols);
	String tmp = formatter.format(obj);
        return scale(tmp, scale);
    }

    // Pads the fractional part with zeros up to two digits when a positive scale is given.
    private static String scale(String tmp, int scale) {
	int ind = tmp.indexOf(".");
        if (ind == -1 && scale > 0) {
    	    tmp += "." + ((scale > 2) ? repeat("0", 2) : repeat("0", scale));
        }
        else if (scale > 0) {
	    ind = tmp.length() - ind - 1;
            if (Math.abs(ind) < 2) {
    		tmp += repeat("0", 2 - Math.abs(ind));
            }
        }
        return tmp;
    }
    
    public static String repeat(String str, int count) {
	String tmp = "";
        for (int i = 0; i < count; i++) {
    	    tmp += str;
        }
        return tmp;
    }

    public static String c(Float obj) {
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }
    
    public static String c(Float obj, int scale) {
        if (obj == null) {
            return "";
        }
        String tmp = obj.toString();
        return scale(tmp, scale);
    }
    
    public static String c(Object o, String pattern) {
        if (pattern == null) {
            return c(o);
        }
        if (o instanceof Date) {
            return c((Date)o, pattern);
        }
        return c(o);
    }

    public static String c(Object o) {
        if (o instanceof String) {
            return c((String) o);
        } else if (o instanceof Date) {
            return c((Date) o);
        } else if (o instanceof Double) {
            return c((Double) o);
        } else if (o instanceof Float) {
            return c((Float) o);
        } else if (o instanceof Boolean) {
            return c((Boolean) o);
        } else if (o == null) {
            return "";
        } else {
            return o.toString();
        }
    }
    
    public static String c(Object o, ValueAttribute attr) {
        if (attr == null) {
            return c(o);
        }
        if (o instanceof String) {
            return c((String) o);
        } else if (o instanceof Date) {
            return c((Date) o);
        } else if (o instanceof Double) {
            return c((Double) o, attr.getScale());
        } else if (o instanceof Float) {
            return c((Float) o, attr.getScale());
        } else if (o instanceof Boolean) {
            return c((Boolean) o);
        } else if (o == null) {
            return "";
        } else {
            return o.toString();
        }
    }
    
    public static Object bDate(String value, String pattern) {
        if (value == null)
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date date = sdf.parse(value);
            Date initial = new SimpleDateFormat("kk:mm").parse("00:00");
            if (date.getTime() < initial.getTime()) {
                date = null;
            }
            return date;
        } catch (ParseException e) {
            return null;
        }
    }
    
    public static Date bDateTime(String value) {
        if (value == null)
            return null;
        try {
            Timestamp timestamp = Timestamp.valueOf(value);
            Date date = (timestamp == null) ? null : new Date(timestamp.getTime());
            Date initial = new SimpleDateFormat("kk:mm").parse("00:00");
            if (date.getTime() < initial.getTime()) {
                date = null;
            }
            return date;
        } catch (ParseException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    public static Date bDateTime(String value, TimeZone tz) {
        if (value == null)
            return null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(tz);
            Date date = (Date)formatter.parse(value);      
            formatter.setTimeZone(TimeZone.getDefault());
            Date initial = new SimpleDateFormat("kk:mm").parse("00:00");
            if (date.getTime() < initial.getTime()) {
                date = null;
            }
            return date;
        } catch (ParseException e) {
            return null;
        }
    }
    
    public static Object b(Class clazz, String value) {
        if (value == null) return null;
        if (clazz.getName().equals(Date.class.getName())) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            try {
                Date date = sdf.parse(value);
                Date initial = sdf.parse("01.01.1900");
                if (date.getTime() < initial.getTime()) {
                    date = null;
                }
                return date;
            } catch (ParseException e) {
                return null;
            }
        } else if (clazz.getName().equals(Double.class.getName())) {
            try {
                value = value.replace(" ", "");
                value = value.replaceAll(",", ".");
                return new Double(new BigDecimal(value).doubleValue());
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (clazz.getName().equals(Short.class.getName())) {
            try {
                return new Short(value);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (clazz.getName().equals(Boolean.class.getName())) {
            try {
                if (value.equals("0")) {
                    return Boolean.FALSE;
                } else if (value.equals("1")) {
                    return Boolean.TRUE;
                }
                return new Boolean(value);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (clazz.getName().equals(Float.class.getName())) {
            try {
                value = value.replace(" ", "");
                value = value.replaceAll(",", ".");
                return new Float(new BigDecimal(value).floatValue());
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (clazz.getName().equals(Integer.class.getName())) {
            try {
                value = value.replace(" ", "");
                return new Integer(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return value;
    }
    
    public static boolean isBoolean(Class clazz) {
	return clazz.getName().equals(Boolean.class.getName());
    }
    
    public static boolean isDate(Class clazz) {
        return clazz.getName().equals(Date.class.getName());
    }
    
    public static boolean isDouble(Class clazz) {
        return clazz.getName().equals(Double.class.getName());
    }
    
    public static boolean isFloat(Class clazz) {
        return clazz.getName().equals(Float.class.getName());
    }
    
    public static boolean isInteger(Class clazz) {
        return clazz.getName().equals(Integer.class.getName());
    }
    
    public static boolean isShort(Class clazz) {
        return clazz.getName().equals(Short.class.getName());
    }
    public static String r(String value){
    	return value.replaceAll("\"", "&quot;");
    }
    
    public static String rn(String rep) {
	return rep.replaceAll("\n", " ").replaceAll("\r", " "); 
    }
    
    public static String hyphen(String str) {
        return str.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
    }

    public static String escape(String str) {
        return str.replaceAll("&", "&amp;").replaceAll("<", "&lt;").
                replaceAll(">", "&gt;").replaceAll("\u0007", ".");
    }
    
    public static String escapeSlash(String str) {
	while (str.endsWith("\\")) {
	    str = str.substring(0, str.length() - 1).trim();
        }
        return str.replaceAll("&", "&amp;").replaceAll("<", "&lt;").
                replaceAll(">", "&gt;").replaceAll("\u0007", ".");
    }

    public static String quot(String str) {
        return str.replaceAll("\\\"", "&quot;");
    }
    
    public static String slashQuot(String str) {
        return str.replaceAll("\\\"", "\\\\\"");
    }
    public static void sort(Collection<Instance> col, String name) {
        List<Any> list = new LinkedList<Any>();
        for (Instance instance : col) {
            list.add(new Any(instance, name));
        }
        UJSBeanComparator comparator = new UJSBeanComparator("name");
        Collections.sort(list, comparator);
        col.clear();
        for (Any any : list) {
            col.add(any.getInstance());
        }
    }
    
    public static String toArray(List list) {
        if (list == null) {
            return "[]";
        }
        StringBuffer buff = new StringBuffer();
        buff.append("[");
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            String tmp = (o == null) ? "" : o.toString();
            buff.append("'");
            buff.append(tmp);
            buff.append("'");
            if (i != list.size() - 1) {
                buff.append(",");
            }
        }
        buff.append("];");
        return buff.toString();
    }
    
    public static boolean isCurrent(Date date) {
        return c(Util.getCurrentDate()).equals(c(date));
    }
    
    public static void append(StringBuffer sb, String val, String delimeter) {
    	if (val == null || val.length() == 0) return; 
    	if (sb.length() > 0) {
    		sb.append(delimeter);
        }
    	sb.append(val);
    }
    
    public static String concat(String delimeter, String ... values) {
    	StringBuffer sb = new StringBuffer();
    	for (String val : values) {
        	if (val == null || val.length() == 0) continue; 
        	if (sb.length() > 0) {
        		sb.append(delimeter);
            }
        	sb.append(val);
    	}
    	return sb.toString();
    }
    
    public static String encrypt(String s) {
        return DigestUtils.md5Hex(s + "SALT_PLACEHOLDER");
    }
}
