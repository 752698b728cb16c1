package com.torvaren.customs.util;

public class AbstractNumber {
    public static String zeroes(String id) {
        if (id.length() > 6) {
            return id.substring(id.length() - 6);
        }
        int index = 6 - id.length();
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < index; i++)
            buff.append("0");
        buff.append(id);
        return buff.toString();
    }
}
