package com.torvaren.customs.common.payments;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Util;

import org.configurator.Instance;
import org.configurator.Type;

public class DefineDirection implements PaymentConstants {
    public static boolean isImport(Type type, Instance in) {
        boolean isReExport = type.getName().equals("ReExportDeclaration")
                || type.getName().equals("ElecReExportDeclaration");
        if (in != null && isReExport) {
            String code = (String) Util.get(in, "prevRegime.code");
            if ("40".equals(code))
                return false;

            return true;
        }

        String[] dd = type.getAnnotation("direction");
        if (dd == null || dd.length == 0)
            return true;

        String dir = dd[0];

        if (dir == null) {
            return true;
        } else if ("2".equals(dir) || "3".equals(dir)) {
            return true;
        } else
            return false;
    }

    public static String getDirection(Type type) {
        String[] str = type.getAnnotation("direction");
        if (str == null || str.length == 0)
            return null;

        return str[0];
    }
}
