/*
 * Blanks request parameters of the field group tied to a checkbox, then pushes the parameters into
 * the session form. The group prefix is the element name with "DeclarantEqualFlag" removed. Two
 * element names instead get a fixed prefix.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;

public class ChangeCheckboxValue implements Activity {

    private static final Logger log = Logger.getLogger(ChangeCheckboxValue.class);

    /**
     * Очищает поля группы, относящиеся к переданному чекбоксу
     * (кроме самих флагов DeclarantEqualFlag), и обновляет форму.
     */
    @Override
    public void process(Context ctx, ActionMapping mapping
            , HttpServletRequest request, HttpServletResponse response, Parameters param)
            throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        // Example: "consigneeDeclarantEqualFlag" gives prefix "consignee". A null "element"
        // parameter throws NullPointerException here.
        String elementName = (String) param.get("element"),
                name = elementName.replace("DeclarantEqualFlag", "");

        if ("DeclarantEqualFlag".equals(elementName)) {
            name = "declarant";
        } else if ("transitTransportEqualIndicator".equals(elementName)) {
            //для индикатора очищаются только временные поля
            name = "transitTransportEqualIndicator_tmp_2";
        }
        Enumeration<String> en = param.getParametersNames();
        while (en.hasMoreElements()) {
            String key = en.nextElement();
            // Flags containing "DeclarantEqualFlag" keep their value, and parameters with a null
            // value are left untouched. Other matches are set to an empty string rather than
            // removed.
            if (key.startsWith(name) && !key.contains("DeclarantEqualFlag")
                    && param.get(key) != null) {
                //Очищаем поле группы
                param.put(key, "");
            }
        }
        // The form sees the blanked values only through this update, after all keys are rewritten.
        form.update(param);
    }

}
