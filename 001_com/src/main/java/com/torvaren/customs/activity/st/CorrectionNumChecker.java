/*
 * Reports a status for one declaration instance, found by the typeName and iid request parameters,
 * in a JSONObject stored as the session object "result". Types other than STExPeriodic and
 * STImPeriodic get "0". A periodic declaration gets "2" when it has no CorrectionRegNum and a
 * ware's liabilityDate falls after the cutoff; it gets "1" otherwise. If no instance is found, the
 * result stays empty.
 */
package com.torvaren.customs.activity.st;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;

public class CorrectionNumChecker implements Activity{

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        JSONObject result = new JSONObject();
        // The result is placed in the session before it is filled, so even when the instance is
        // missing the caller finds an object there, just with no status.
        ctx.putSessionObject("result", result);
        TypeFactory fac = ctx.getTypeFactory();
        String typeName = param.getParameterValue("typeName");
        Type clazz = fac.getType(typeName);
        String iid = param.getParameterValue("iid");
        // A missing or non-numeric iid throws NumberFormatException out of process.
        Long lid = new Long(iid);
        Instance instance = clazz.getInstance(lid);
        if (instance != null) {
            String regNum = (String) Util.get(instance, "CorrectionRegNum");
            String declarationName = instance.getType().getName();
            Collection<Instance> wares = Util.getCollection(instance, "wares");
            if (declarationName.equals("STExPeriodic") || declarationName.equals("STImPeriodic")) {
                if (regNum == null) {
                    boolean isAfterThirdNum = false;
                    // The first ware whose liabilityDate is strictly after the cutoff decides
                    // status "2". Wares without a date are skipped.
                    for (Instance ware : wares) {
                        Date liabilityDate = (Date) Util.get(ware, "liabilityDate");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The parse yields midnight local time of the cutoff day. Because after is
                        // strict, a liabilityDate exactly at that midnight does not count, while
                        // any later time on the same day does.
                        Date checkDate = sdf.parse("2020-10-03");
                        if (liabilityDate != null && liabilityDate.after(checkDate)) {
                            isAfterThirdNum = true;
                            break;
                        }
                    }
                    if (isAfterThirdNum) {
                        result.getValue().put("status", new JSONString("2"));
                        return;
                    }
                    result.getValue().put("status",new JSONString("1"));
                } else {
                    // A periodic declaration that already has a CorrectionRegNum gets "1" without
                    // its wares being inspected.
                    result.getValue().put("status",new JSONString("1"));
                }
            } else {
                result.getValue().put("status",new JSONString("0"));
            }
        }
    }
}
