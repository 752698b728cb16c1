/*
 * Runs the control classes that apply to the attribute being edited and answers with their merged
 * result as JSON wrapped in XML. The controls come from the first source that has them: the
 * classControl annotation on the form attribute named by currentName, then the annotation on the
 * component attribute named by typeName, then a default SynchronizeControl. Each control returns a
 * JSONDefinition, which process gathers in definitions. computeJSON merges them and send writes
 * the reply. Any failure that reaches the outer catch produces a fixed reply instead.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;

public class Synchronize1 implements Activity {
    /**
     * Holds one JSONDefinition per control run; computeJSON merges them into the single reply.
     */
    private List<JSONDefinition> definitions = new ArrayList<JSONDefinition>();
    private Logger log = Logger.getLogger(getClass());
    
    public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        try {
            Form form = (Form) ctx.getSessionObject("_form");
            Instance in = form.getInstance();
            Type type = in.getType();
            
            // typeName is optional. When it names an attribute of the instance's type, that
            // attribute must be a ComponentAttribute, or the cast fails and the outer catch sends
            // the error reply.
            String name = (String)param.getParameterValue("typeName");
            ComponentAttribute attr = null;
            if (name != null)
                attr = (ComponentAttribute) type.getAttribute(name);
            
                    
            String currentName = (String)param.getParameterValue("currentName");
            // The classControl annotation of this form attribute takes priority over the component
            // attribute's annotation.
            Attribute at = form.getAttribute(currentName);
            String[] controls = null;
            if (at != null) {
                controls = at.getAnnotation("classControl");
            }
            
            if (controls != null && controls.length > 0) {
                for (int i=0; i<controls.length; i++) {
                    String className = controls[i];
                    // In this branch each control failure is only printed, and the loop goes on
                    // with the next class name.
                    try {
                        Control c = (Control) Class.forName(className).newInstance();
                        log.info("[CONTROL] " + c.getClass().getName());
                        definitions.add(c.control(ctx, mapping, request, response, param));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (attr != null && attr.isComponent()) {
                // Unlike the first branch, an exception here reaches the outer catch, so one
                // failing control replaces the whole reply with the error reply.
                String[] con = (String[]) attr.getAnnotation("classControl");

                if (con!=null && con.length!=0) {
                    for (int i=0; i<con.length; i++) {
                        String className = con[i];
                        Control c = (Control) Class.forName(className).newInstance();
                        log.info("[CONTROL] " + c.getClass().getName());
                        definitions.add(c.control(ctx, mapping, request, response, param));
                    }                
                } else {
                    // Used when the component attribute carries no classControl annotation. If
                    // neither branch applies, no control is run in this call.
                    SynchronizeControl c = new SynchronizeControl();
                    log.info("[CONTROL] " + c.getClass().getName());
                    definitions.add(c.control(ctx, mapping, request, response, param));
                }
            }
            
            JSONDefinition def = computeJSON();
            // The rendered JSON sits inside CDATA in a json element, so the client reads JSON from
            // an XML response.
            String json = def.toJSONObject().render(false);
            StringBuffer buff = new StringBuffer();
            buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            buff.append("<json>");
            buff.append("<![CDATA[").append(json).append("]]>");
            buff.append("</json>");
            send(response, buff.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            log.error("The synchronization was broken.", e);
            send(response, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><json>0</json>");
        }
    }
    
    /**
     * Merges in list order. needFilter becomes true if any definition sets it, and the choices,
     * messages, runBefore and runAfter lists are concatenated. For example, two definitions with
     * two and three messages give five.
     */
    private JSONDefinition computeJSON() {
        JSONDefinition def = new JSONDefinition();
        for (int i=0; i<definitions.size(); i++) {
            JSONDefinition tmp = definitions.get(i);
            def.setNeedFilter(def.isNeedFilter() || tmp.isNeedFilter());
            def.getChoices().addAll(tmp.getChoices());
            def.getMessages().addAll(tmp.getMessages());
            def.getRunBefore().addAll(tmp.getRunBefore());
            def.getRunAfter().addAll(tmp.getRunAfter());
        }
        return def;
    }
    
    /**
     * Sets the content type and encoding before getOutputStream is called. Closing the writer in
     * finally also closes the response's output stream.
     */
    protected void send(HttpServletResponse res, String xml)
    throws IOException {
        res.setContentType("application/xml");
        res.setCharacterEncoding("UTF-8");
        OutputStream out = res.getOutputStream();
        OutputStreamWriter wr = new OutputStreamWriter(out, "UTF-8");
        try {
            wr.write(xml);
            wr.flush();
        } finally {
            if (wr != null)
                wr.close();
        }
    }
}
