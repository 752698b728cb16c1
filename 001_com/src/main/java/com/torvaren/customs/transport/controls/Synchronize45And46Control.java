/*
 * Copies the "45" currency code, exchange rate and commonOutlay values of the session form onto
 * their "46" counterparts, after applying the request parameters. It returns all three as one
 * Choice so the client's "46" fields show the same values. The copy overwrites whatever the "46"
 * fields held before.
 */
package com.torvaren.customs.transport.controls;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Synchronize45And46Control implements Control {
    protected String prefix1="45";
    protected String prefix2="46";
    public JSONDefinition control(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        JSONDefinition json=new JSONDefinition();
        Form form=(Form)ctx.getSessionObject("data");
        form.update(param);
        Instance in=form.getInstance();
        // Values are copied as the instance holds them, null included; formatting applies only to
        // the Choice below.
        Util.set(in, Util.get(in,"currency45.code"),"currency46.code");
        Util.set(in, Util.get(in,"currencyExchange45.currency"),"currencyExchange46.currency");
        Util.set(in, Util.get(in,"commonOutlay45"),"commonOutlay46");
        Choice cho=new Choice();
        // Read back from the instance after setting, so the client receives exactly what was
        // stored.
        cho.add("currency46.code", "", Format.c(Util.get(in, "currency46.code")),0);
        cho.add("currencyExchange46.currency", "", Format.c(Util.get(in, "currencyExchange46.currency")),0);
        cho.add("commonOutlay46", "", Format.c(Util.get(in, "commonOutlay46")),0);
        json.addChoice(cho);
        return json;
    }
}
