/*
 * Turns an update Value, a map of attribute names to text values, into changes on a data instance
 * and into rows of an update delta table. copyInstance converts each mapped text through Format.b
 * to the attribute's value class, rejects strings longer than the attribute length, writes the
 * values onto the instance and marks it with isSystem. buildInsert writes one delta row per call:
 * either a bare delete marker, or an insert or update row whose columns follow the same filtered
 * mapping.
 */
package com.torvaren.customs.update.util;

import com.torvaren.customs.update.UpdateException;
import com.torvaren.customs.update.Value;
import com.torvaren.customs.update.Warning;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Format;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.attribute.ValueAttribute;

public class Builder {

    private static Logger log = Logger.getLogger(Builder.class);

    /**
     * Entries whose key is not an attribute of the instance's type, or whose value is null, are
     * skipped. An over-long string aborts the copy with an UpdateException that carries the
     * warning text.
     */
    public static void copyInstance(Instance in, Value v) throws UpdateException {
        Map<String, String> map = v.getMapping();
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String val = map.get(key);
            Attribute attr = in.getType().getAttribute(key);
            if (attr == null || val == null) continue;
            Object obj = Format.b(attr.getValueClass(), val);
            if (obj instanceof String) {
                    // A length of zero or less means no limit. With length 10, an 11-character
                    // string fails and a 10-character one passes.
                    if (((ValueAttribute) attr).getLength() > 0 && ((String) obj).length() > ((ValueAttribute) attr).getLength()) {
                        Warning w = new Warning();
                        w.setAttributeName(key);
                        w.setMessage("The value has been truncated. The current length=" + ((String) obj).length() + ". Length MUST be = " + ((ValueAttribute) attr).getLength());
                        w.setValue(v);
                        throw new UpdateException(w.toString());
                    }
            }
            Util.set(in, obj, key);
        }
        // Set after the loop, so it is applied only when every entry was copied without error.
        Util.set(in, Boolean.TRUE, "isSystem");
    }

    /**
     * Метод создает дельту обновления
     * @param con - подключение к базе
     * @param in - экземпляр объекта данных
     * @param v - значение
     * @param op - операция: 1 - вставка, 2 - удаление, иначе - изменение
     * @throws UpdateException
     */
    public static void buildInsert(Connection con, Instance in, Value v, int op) throws UpdateException {
        PreparedStatement pr = null;
        try {
            String tableName = null;

            // A delete carries only the id and the D command, with no attribute values.
            if (op == 2) {
                pr = con.prepareStatement("insert into " + tableName + "(id, _command_) values(?,?)");
                pr.setLong(1, in.id());
                pr.setString(2, "D");
                pr.executeUpdate();
                return;
            }

            String tmp = "insert into " + tableName + "(id,";
            Map<String, String> map = v.getMapping();
            Iterator<String> it = map.keySet().iterator();
            int count = 0;
            while (it.hasNext()) {
                String key = it.next();
                String val = map.get(key);
                Attribute attr = in.getType().getAttribute(key);
                if (attr == null || val == null) continue;
                tmp += attr.getName() + ",";
                count++;
            }
            tmp += "isSystem,_command_) values(";
            // The placeholders are id, one per counted attribute, isSystem and _command_, hence
            // count+3. With two attributes this yields ?,?,?,?,? and the last one gets no trailing
            // comma.
            for (int i = 0; i < count + 3; i++) {
                tmp += "?";
                if (i != count + 2) {
                    tmp += ",";
                }
            }
            tmp += ")";
            pr = con.prepareStatement(tmp);
            pr.setLong(1, in.id());
            int i = 2;
            // This second pass must use the same skip rule and walk the same map as the first, so
            // that parameter index i lines up with the column list.
            it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String val = map.get(key);
                Attribute attr = in.getType().getAttribute(key);
                if (attr == null || val == null) continue;
                Object obj = Format.b(attr.getValueClass(), val);
                pr.setObject(i, obj);
                i++;
            }
            pr.setBoolean(i, Boolean.TRUE);
            pr.setString(i + 1, op == 1 ? "I" : "U");
            pr.executeUpdate();

        } catch (Exception e) {
            log.error("Невозможно создать дельту обновления.", e);
            throw new UpdateException("Невозможно создать дельту обновления.", e);
        } finally {
            try {
                if (pr != null) pr.close();
            } catch (Exception e) {}
            try {
                // The connection passed in is closed here as well, so the caller cannot reuse it
                // after this call.
                if (con != null && !con.isClosed()) con.close();
            } catch (Exception e) {}

        }
    }
}
