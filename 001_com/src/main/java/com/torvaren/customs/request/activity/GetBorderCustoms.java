/*
 * Answers a request with a JSON object mapping each border customs office code to its name, read
 * from the CommonBorderCustomsClassifier type. The context is initialised and the type factory is
 * stored in the session before the lookup. Matching instances are chosen by example through the
 * OnOff filter, and the rendered object is written as UTF-8 to the response body.
 */
package com.torvaren.customs.request.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class GetBorderCustoms implements Activity {

    @Override
    public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
			
        final TypeFactory fac = ctx.getTypeFactory();
        ctx.init();
        ctx.putSessionObject("_type_factory", fac);
        final Type type = fac.getType("CommonBorderCustomsClassifier");

        final Instance ex = type.newInstance();
        Util.set(ex, "", "code");
        Util.set(ex, new Date(), "onDate");
        Util.set(ex, new Date(), "offDate");
        Util.set(ex, "112", "countryCodeDig");

        // Which example fields the OnOff filter compares is decided by the configurator. The cast
        // throws ClassCastException if the type is not a PredictableType.
        final Collection<Instance> col = ((PredictableType) type).filterByExample("OnOff", ex).getInstances();

        final JSONObject obj = new JSONObject();
        for (Iterator<Instance> it = col.iterator(); it.hasNext();) {
            final Instance in = it.next();
            // Codes are the JSON keys, so two instances with the same code leave only the later
            // name.
            obj.getValue().put((String) Util.get(in, "code"), new JSONString((String) Util.get(in, "name")));
        }

        OutputStreamWriter wr = null;
        // Set before getOutputStream so the declared charset matches the UTF-8 writer created
        // next.
        response.setCharacterEncoding("UTF-8");
        wr = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
        try {            
            wr.write(obj.render(false));
            wr.flush();
        } finally {
            if (wr != null) {
                wr.close();
            }
        }
    }
}
