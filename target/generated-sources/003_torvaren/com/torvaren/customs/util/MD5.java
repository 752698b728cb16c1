package com.torvaren.customs.util;

import com.torvaren.ujs.engine.UJSException;

import java.security.MessageDigest;

public class MD5 {

    public static String digest(String str) throws UJSException {
        try {
            if (str == null)
                return "";
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte encodedBytes[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte b : encodedBytes) {
                String hex = Integer.toHexString(0xFF & b);
                hexString.append(hex.length() == 1 ? '0' + hex : hex);
            }
            return hexString.toString().toUpperCase();

        } catch (Exception e) {
            throw new UJSException("Проблемы конвертации MD5.", e);
        }

    }

    public static void main(String[] args) throws Exception {
        System.out.println(digest("111"));
        System.out.println(digest(digest("111").substring(0, 20)));
    }

}
