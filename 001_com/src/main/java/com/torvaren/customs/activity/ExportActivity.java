/*
 * Collects a set of instances into one Export named default and streams it as the response body.
 * The iid request parameter selects the instances in one of three ways: a comma-separated list of
 * ids; the word all, which takes the current user's declarations of the form instance's base type;
 * or, when iid is absent, the keys of the session buffer map. Ids are resolved through the generic
 * Instance type, while the all branch adds the instances returned by getInstances directly.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.export.Export;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class ExportActivity implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Type type = ctx.getTypeFactory().getType("Instance");
        String iids = param.getParameterValue("iid");
        Set<Long> id = null;
        Export export = new Export();
        export.setName("default");
        export.setDescription("no");

        if (iids != null) {
            if (!"all".equals(iids)) {
                id = new HashSet<Long>();
                // Pieces that are not valid longs are skipped silently: iid "12,x,15" gives the
                // ids 12 and 15.
                String[] splitted = iids.split(",");
                for (String s : splitted) {
                    try {
                        id.add(Long.valueOf(s));
                    } catch (NumberFormatException nfe) {
                    }
                }
            } else {
                Form form = (Form) ctx.getSessionObject("_form");
                Instance in = form.getInstance();
                if (in != null) {
                    // The checks run in this order, and only the first matching base type is
                    // queried. An instance that matches several of these names therefore uses the
                    // earliest one.
                    if (Util.instanceOf(in, "Declaration")) {
                        export.getInstances().addAll(getInstances(ctx, request, "Declaration"));
                    } else if (Util.instanceOf(in, "DcdDeclaration")) {
                        export.getInstances().addAll(getInstances(ctx, request, "DcdDeclaration"));
                    } else if (Util.instanceOf(in, "Dcc1Declaration")) {
                        export.getInstances().addAll(getInstances(ctx, request, "Dcc1Declaration"));
                    } else if (Util.instanceOf(in, "Dcc2Declaration")) {
                        export.getInstances().addAll(getInstances(ctx, request, "Dcc2Declaration"));
                    } else if (Util.instanceOf(in, "FccpDeclaration")) {
                        export.getInstances().addAll(getInstances(ctx, request, "FccpDeclaration"));
                    }
                }
            }
        } else {
            HttpSession session = request.getSession();
            Object object = session.getAttribute("session.buffer");
            Map<Long, String> map = (Map<Long, String>) object;
            // Only the buffer map's keys are used, as instance ids; its values are not read.
            id = map.keySet();
        }

        // A null or empty id set adds nothing. This is always the case in the all branch, because
        // id stays null there.
        if (id != null && id.size() > 0) {
            for (Long i : id) {
                export.getInstances().add(type.getInstance(i));
            }
        }

        response.setContentType("application/acd");
        // The Export is written with Java object serialization, so the reader must deserialize it
        // with compatible classes.
        ObjectOutputStream stream = new ObjectOutputStream(response.getOutputStream());
        stream.writeObject(export);
        stream.close();

    }

    /**
     * Builds an example instance of the base type holding the logged-in user's nick and a fixed
     * declaration date. It then filters with the ShowType filter, passing the listed field paths
     * mapped to null.
     */
    Collection<Instance> getInstances(Context ctx, HttpServletRequest request, String base) {
        Form user = (Form) request.getSession().getAttribute("_user");

        PredictableType t = (PredictableType) ctx.getTypeFactory().getType(base);
        Instance in = t.newInstance();
        Util.set(in, Util.get(user.getInstance(), "nick"), "nick");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("unp.code", null);
        map.put("anyName", null);
        map.put("anyOffDate", null);
        map.put("nomenclature.code", null);
        map.put("nomDesc", null);
        map.put("acceptNumber", null);

        Util.set(in, Util.getDate("01.04.2006"), "declarationDate");
        return t.filterByExample("ShowType", in, map).getInstances();
    }

}
