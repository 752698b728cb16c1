/*
 * Turns the declaration's numeric methodDutyCost.code into the checkbox choices method1 to
 * method6, and fills proofReason1 to proofReason5 with the reason annotations of the methods up to
 * the chosen one. One Choice is added per method, then one Choice holding all five reasons, and
 * Iz.processInDecl runs last on the same context.
 */
package com.torvaren.customs.controls.dcc;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.dcc2.Iz;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class ComputeDccMethod implements Control {

    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance dec = form.getInstance();
 
        int c = 0;
        String code = "method";
        // Any failure to read or parse the code returns an empty result with no choices, including
        // a null value.
        try {
            c = Integer.parseInt((String) Util.get(dec, "methodDutyCost.code"));
            code = code + c;
        } catch (Exception e) {
            return def;
        }
        
        // Five slots, one for each of methods 2 to 6; method i owns slot i-2.
        List<String> list = new ArrayList<String>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");

        for (int i = 1; i < 7; i++) {
            String meth = "method" + i;
            
            Choice choice = new Choice();
            choice.add(meth, "", code.equals(meth) ? "X" : " ", 0);

            // Only methods from 2 up to the chosen code get a reason. For code 4, methods 2, 3 and
            // 4 fill slots 0 to 2, and slots 3 and 4 stay empty. A code above 6 marks no box but
            // fills every slot that has an annotation.
            if (i <= c && i > 1) {
                String ann[] = dec.getType().getAttribute("method" + i).getAnnotation("reason");
                if (ann != null && ann.length > 0) {
                    list.remove(i - 2);
                    list.add(i - 2, ann[0]);
                }
            }

            def.addChoice(choice);
        }

        Choice ch = new Choice();
        for (int i = 0; i < list.size(); i++) {
            ch.add("proofReason" + (i + 1), "", list.get(i), 0);
        }
        def.addChoice(ch);

        Iz.processInDecl(ctx);

        return def;
    }
}
