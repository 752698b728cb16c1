/*
 * Turns configurator instances into web page fragments and looks them up by their "code"
 * attribute. findInstance scans a collection for a code. makeCurrentTypeOptions writes HTML option
 * tags for the object's types. makeArrayTypeOptions writes JavaScript that fills a store array
 * with one Option list per kind, dated by the object's date.
 */
package com.torvaren.customs.no.tariff;

import com.torvaren.customs.util.Sequence;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;

import java.util.Collection;
import java.util.Iterator;

import org.configurator.Instance;
import org.configurator.Type;

public class NoTariffUtil {
    /**
     * Linear scan that returns the first instance whose "code" equals the argument, or null when
     * none match. Every instance must have a non-null code, because equals is called on it.
     */
    public static Instance findInstance(Collection<Instance> col, String code) {
        Iterator<Instance> it = col.iterator();

        while (it.hasNext()) {
            Instance in = it.next();
            String tmp = (String) Util.get(in, "code");
            if (tmp.equals(code))
                return in;
        }

        return null;
    }

    public static String makeCurrentTypeOptions(NoTariffObject no) {
        StringBuffer s = new StringBuffer();

        Collection<Instance> col = no.getTypes();
        Iterator<Instance> it = col.iterator();
        while (it.hasNext()) {
            Instance in = it.next();
            String code = (String) Util.get(in, "code");
            // The option is marked selected when its code equals getCurrentTypeCode(), which
            // therefore must not be null.
            s.append("<option value=\"" + code + "\" "
                    + ((no.getCurrentTypeCode().equals(code)) ? "selected" : "") + ">");
            s.append(code + " ");
            s.append(Util.get(in, "name"));
            s.append("\n");
        }
        return s.toString();
    }


    public static String makeArrayTypeOptions(NoTariffObject no, Context ctx) {
        StringBuffer s = new StringBuffer();
        Type dtType = ctx.getTypeFactory().getType("DeclarationTypeClassifier");

        int i = 0;
        Iterator<Instance> it = no.getKinds().iterator();
        while (it.hasNext()) {
            Instance kind = it.next();
            // The store index follows the iteration order of getKinds(), starting at 0.
            s.append("store[" + i + "]=new Array(");
            String code = (String) Util.get(kind, "code");

            Instance dt = dtType.newInstance();
            Collection<Instance> typesCol
                    = Util.findByCodeOnOffFK(dt, no.getDate(), "kindCode", code);
            Iterator<Instance> types = typesCol.iterator();
            while (types.hasNext()) {
                Instance type = types.next();
                s.append("new Option(\"");


                String tc = (String) Util.get(type, "code");
                s.append(Util.get(type, "code") + " ");

                String name = (String) Util.get(type, "name");
                if (name == null)
                    name = "";
                // A null name becomes empty, and double quotes are escaped so the name stays
                // inside the JavaScript string literal.
                name = name.replace(new Sequence("\""), new Sequence("\\\""));
                s.append(name + "\", ");

                s.append("\"" + tc + "\")");

                // Commas go only between options, so two types give new Option("A x", "A"),new
                // Option("B y", "B") with no trailing comma.
                if (types.hasNext())
                    s.append(",");
            }
            i++;
            s.append(");\n");
        }
        return s.toString();

    }

}
