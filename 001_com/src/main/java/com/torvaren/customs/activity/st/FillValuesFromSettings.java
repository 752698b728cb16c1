/*
 * Fills attributes of the form's declaration from a settings map kept in the HTTP session under
 * "_settings_value_". Two static tables map setting keys to dotted attribute paths. String values
 * go through Util.truncate for their target path before being set. Date values are parsed from
 * dd.MM.yyyy text. Settings missing from the map leave the matching attributes unchanged.
 */
package com.torvaren.customs.activity.st;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class FillValuesFromSettings implements Activity{

    /**
     * Static, so all instances share these tables. Keys are setting names; values are attribute
     * paths on the declaration.
     */
    private static Map<String, String> mapStrings = new HashMap<String, String>(); // строковые параметры
    private static Map<String, String> mapDates = new HashMap<String, String>(); // параметры даты

    public FillValuesFromSettings() {

        // The first instance constructed fills the tables. Later constructions find the maps
        // non-empty and skip this block.
        if(mapStrings.isEmpty()) {
            mapStrings.put("USER_POSITION", "filler.position");
            mapStrings.put("USER_SURNAME", "filler.surname");
            mapStrings.put("USER_NAME", "filler.name");
            mapStrings.put("USER_MIDDLENAME", "filler.middleName");
            mapStrings.put("USER_PRDOCNUMBER", "filler.prDocNumber");
            mapStrings.put("USER_PRDOCNAME", "filler.prDocName");
            mapStrings.put("USER_DOCNUMBER", "filler.number");
            mapStrings.put("USER_CERT_NUMBER", "filler.certificateNumber");
            mapStrings.put("USER_PHONENUM", "filler.phone");

            mapStrings.put("CLIENT_NAME", "declarant.name");
            mapStrings.put("CLIENT_UUID", "declarant.code");
            mapStrings.put("AGENT_CONTRACT_NUMBER", "fillerDTContractNumber");
            mapStrings.put("AGENT_LICENSE_NUMBER", "fillerDTCertificateNumber.licenseNumber");
        }

        if(mapDates.isEmpty()) {
            mapDates.put("USER_PRDOCDATE", "filler.prDocDate");
            mapDates.put("USER_PRDOCDATEOFF", "filler.prDocDateOff");
            mapDates.put("USER_DOCDATE", "filler.dateOfGrant");
        }
    }

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance dec = form.getInstance();
        // The session attribute must be present; a null map makes the containsKey calls below
        // throw.
        Map<String, String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");

        String sValue;
        for(String sKey : mapStrings.keySet()) {
            if(settingsMap.containsKey(sKey)) {
                // Util.truncate receives the target path. A null result skips the set, so the
                // attribute keeps its previous value.
                sValue = Util.truncate(dec, settingsMap.get(sKey),mapStrings.get(sKey));
                if(sValue != null) {
                    Util.set(dec, sValue,mapStrings.get(sKey));
                }
            }
        }

        for(String sKey : mapDates.keySet()) {
            if(settingsMap.containsKey(sKey)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                // A value that does not parse as day.month.year throws ParseException. It is
                // swallowed, so one bad date does not stop the remaining keys from being
                // processed.
                try {
                    Date sDate = dateFormat.parse(settingsMap.get(sKey));
                    Util.set(dec, sDate,mapDates.get(sKey));
                } catch(ParseException pe) {}
            }
        }
    }
}
