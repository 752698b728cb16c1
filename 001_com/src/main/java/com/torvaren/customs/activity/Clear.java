/*
 * Ends the current context. A nested context is detached from its parent's children. A top-level
 * one instead marks the HTTP session with "close_flag" and drops the "_current_ctx" and
 * "global_instance" attributes.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

/**
 * Стереть обрабатываемый контекст из сессии
 *
 */

public class Clear implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {
        // Получаем родительский контекст
        Context parent = ctx.getParent();
        if (parent != null) {
            // Удаляем контекст из списка дочерних элементов родительского контекста
            parent.removeContext(ctx.getId());
        } else{
            // Only the top-level branch touches the HTTP session; nested contexts leave it
            // unchanged.
            request.getSession().setAttribute("close_flag", Boolean.TRUE);
            request.getSession().removeAttribute("_current_ctx");
            request.getSession().removeAttribute("global_instance");
        }
    }
}
