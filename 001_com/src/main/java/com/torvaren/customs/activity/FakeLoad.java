/*
 * Switches the session form to the next instance of a sequence derived from the parent context's
 * form and the path request parameter. The sequence is built once per request, without its first
 * element, and cached in the InstanceSequence request attribute. Repeated calls within one request
 * therefore take successive elements.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.ErrorUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * данный activity = Load за исключением того, что берет
 * следующий элемент из последовательности,
 * которую получает при помощи ErrorUtil.getInstanceSequence
 */
public class FakeLoad extends Load {

    @Override
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        List<Instance> seq = (List<Instance>) request.getAttribute("InstanceSequence");
        if (seq == null) {
            String path = request.getParameter("path");

            Form form = (Form) ctx.getParent().getSessionObject("_form");

            seq = ErrorUtil.getInstanceSequence(form.getInstance(), path);
            seq.remove(0);  //пропускаем первый элемент последовательности

            request.setAttribute("InstanceSequence", seq);
        }
        String field = request.getParameter("field");
        if (field != null) {
            ctx.putObject("field", field);
        }
        // Each call removes the head of the list, so calling once more than the list has elements
        // makes List.remove throw.
        Instance in = seq.remove(0);
        Form form = new Form(in.getType(), in);
        ctx.putSessionObject("_form", form);


    }
}
