package com.torvaren.customs.model.cargo;

import java.util.HashSet;
import java.util.Set;

import org.configurator.Type;

public class Definition {
    private static final String PRIOR = "PriorDeclaration";
    private static final String PAID = "paid";
    private static final String EXPORT_UNIM = "ExportUnimportantCost";
    private static final String BLANK_CTZ = "BlankCTZ";

    public static Set define(Type type, Set<Integer> types) {
        Set pt = new HashSet();
        pt.add(new Integer(0));
        pt.add(new Integer(1));
        pt.add(new Integer(2));
        pt.add(new Integer(3));
        pt.add(new Integer(4));
        pt.add(new Integer(6));
        String name = type.getName();
        if (PRIOR.equals(name)) {
            if (types.contains(new Integer(5))) {

                pt.clear();
                pt.add(new Integer(5));
                return pt;
            }
        } else {
            if (EXPORT_UNIM.equals(name)) {
                if (types.contains(new Integer(0))) {

                    pt.clear();
                    pt.add(new Integer(0));
                    return pt;
                }
            } else if (BLANK_CTZ.equals(name)) {
                pt.remove(new Integer(0));
            }
        }
        return pt;
    }

    public static boolean isPaid(Type type) {
        String[] p1 = type.getAnnotation(PAID);
        if (p1 != null && p1.length != 0) {
            if (p1[0].equalsIgnoreCase("true")) return true;
            else return false;

        }
        return true;
    }

}
