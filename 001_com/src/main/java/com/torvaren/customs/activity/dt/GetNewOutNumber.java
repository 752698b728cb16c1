/*
 * Generates the outgoing number of a declaration from session settings chosen by the "typeKind"
 * parameter and writes it to the form's "outNumber". The next sequence value comes from
 * GetOrdNumber and is zero-padded to the configured width. Client prefix, user prefix and user
 * postfix are placed around that value, and the "%1%" placeholder is then replaced with a field of
 * the declaration.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.GetOrdNumber;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

/**
 * Для подтипа таможенной процедуры и типа транзитной декларации автоматически подставляется соответствующий код вместо %1%.
 */
public class GetNewOutNumber implements Activity {

    @Override
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        // typeKind builds every settings key: "TD" gives CLIENT_TDENUMERATION, CLIENT_TDPREFIX,
        // USER_TDPREFIX, USER_TDPOSTFIX and the counter name CLIENT_TDNUMBER.
        String typeKind = param.getParameterValue("typeKind");
        Session session = (Session) request.getSession().getAttribute("hibernate_session");

        Map<String, String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
        String dtEnum = settingsMap.get("CLIENT_" + typeKind + "ENUMERATION");

        // -1 means no digit count: a missing or non-numeric setting fails to parse, stays -1, and
        // no number is generated.
        Short digitsCount = -1;
        try {
            digitsCount = Short.parseShort(dtEnum);
        } catch (Exception e) {}

        if(digitsCount > -1) {
            // Padding is capped at 10 digits.
            if (digitsCount > 10)
                digitsCount = 10;

            // An absent prefix or postfix becomes an empty string, so concat below never gets
            // null.
            String prefix   = (settingsMap.get("CLIENT_" + typeKind + "PREFIX") == null) ? "" : settingsMap.get("CLIENT_" + typeKind + "PREFIX");
            String prefixUser = (settingsMap.get("USER_" + typeKind + "PREFIX") == null) ? "" : settingsMap.get("USER_" + typeKind + "PREFIX");
            String postfix  = (settingsMap.get("USER_" + typeKind + "POSTFIX") == null) ? "" : settingsMap.get("USER_" + typeKind + "POSTFIX");

            long id = GetOrdNumber.getNextOrdNumber(session, "CLIENT_" + typeKind + "NUMBER");
            // Only a positive sequence value is used; otherwise "outNumber" is left as it was.
            if (id > 0) {
                Form form = (Form) ctx.getSessionObject("_form");
                Instance dec = form.getInstance();
                // Example: prefix "A", user prefix "%1%/", id 42, 5 digits, empty postfix give
                // "A%1%/00042" before the placeholder is replaced.
                String outNumber = prefix.concat(prefixUser).concat(fillZeroes(id, digitsCount)).concat(postfix);
                // Transit declarations take TransitDirectionCode, all other kinds take
                // customsProcedure; a null value replaces the placeholder with an empty string.
                if("TD".equals(typeKind)){
                    outNumber = outNumber.replaceAll("%1%", Objects.toString((String)Util.get(dec, "TransitDirectionCode"), ""));
                } else {
                    outNumber = outNumber.replaceAll("%1%", Objects.toString((String)Util.get(dec, "customsProcedure"), ""));
                }
                // The number is cut to what the "outNumber" attribute allows before it is set.
                outNumber = Util.truncate(dec, outNumber, "outNumber");
                Util.set(dec, outNumber, "outNumber");
            }
        }
    }

    /**
     * Left-pads with zeroes but never shortens: 42 with 5 digits gives "00042", and 123456 with 3
     * digits stays "123456".
     */
    protected String fillZeroes(long id, short digits){
        String str = Long.valueOf(id).toString();
        while(str.length() < digits){
            str = "0".concat(str);
        }

        return str;
    }
}
