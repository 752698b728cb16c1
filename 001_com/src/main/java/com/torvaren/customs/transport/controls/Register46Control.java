/*
 * Runs the Register45Control rate check against the "46" attributes by switching the inherited
 * prefix.
 */
package com.torvaren.customs.transport.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class Register46Control extends Register45Control {
    @Override
    public JSONDefinition control(Context ctx, ActionMapping mapping,
        HttpServletRequest request, HttpServletResponse response,
        Parameters param) throws Exception {
        // Assigned before delegating because super.control builds every name from prefix; it stays
        // "46" afterwards.
        prefix="46";
       return super.control(ctx, mapping, request, response, param);
    }
}
