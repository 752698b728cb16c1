/*
 * Moves one ware in the declaration's "wares" from 1-based position "from" to position "to" and
 * renumbers the wares in between. It then re-sorts the collection by the type's index field and
 * stores the declaration. A request-supplied "logEvent" is logged whether or not the move
 * succeeded.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.WareMysticismLogging;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class ChangeWareIndexActivity implements Activity {

    @Override
    public void process(Context ctx, ActionMapping mapping
            , HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance dec = form.getInstance();
        try {
            // A non-numeric or missing "from"/"to" raises NumberFormatException, which skips the
            // move but not the logging.
            short from = Short.parseShort((String) param.getParameterValue("from"));
            short to = Short.parseShort((String) param.getParameterValue("to"));
            Collection<Instance> list = (Collection<Instance>) Util.get(dec, "wares");
            // A target past the end is clamped to the last position.
            if (to > list.size()) {
                to = (short) list.size();
            }
            // Positions come from iteration order, not from the stored wareIndex values.
            short i = 1;
            Type type = null;
            for (Instance in : list) {
                type = in.getType();
                if (i == from) {
                    Util.set(in, to, "wareIndex");
                }
                // Example with five wares, from 2 to 4: ware 2 becomes 4, 3 becomes 2, 4 becomes
                // 3. From 4 to 2: ware 4 becomes 2, 2 becomes 3, 3 becomes 4.
                if (to > from) {
                    if (i > from && i <= to) {
                        Util.set(in, (short) (i - 1), "wareIndex");
                    }
                } else {
                    if (i >= to && i < from) {
                        Util.set(in, (short) (i + 1), "wareIndex");
                    }
                }
                i++;
            }
            // type stays null only for an empty list, so nothing is sorted or stored then.
            if (type != null) {
                Format.sort(list, defineIndexName(type));
                dec.store();
            }
        } catch (NumberFormatException e) {
        }
        String event = (String) param.getParameterValue("logEvent");
        if (event != null && event.length() > 0) {
            new WareMysticismLogging().saveLog(request, dec, event);
        }
    }

    /**
     * The type's "sortIndex" metadata names the field to sort on; "sortIndex" is the default.
     */
    private String defineIndexName(Type type) {
        String index = Util.getFirstValueOfMeta(type, "sortIndex");
        if (index == null) {
            return "sortIndex";
        } else {
            return index;
        }
    }
}
