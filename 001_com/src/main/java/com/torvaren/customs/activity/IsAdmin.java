package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class IsAdmin implements Activity {

    /**
     * This method checks if user is admin
     *
     * @param context ujs engine context
     * @param mapping Action mapping
     * @param request request from web page
     * @param response response to user
     * @param param   xml node parameters
     */
    public void process (Context context,
                         ActionMapping mapping,
                         HttpServletRequest request,
                         HttpServletResponse response,
                         Parameters param) throws Exception {

        // This activity puts nothing into the context or the session. Whatever the check does
        // happens inside Util.isNameAdmin.
        Util.isNameAdmin (request);

    }
}
