/*
 * Applies the suggested fix of one validation error to the form's data and then removes that error
 * from the error lists. The "index" parameter picks the error from the session "errors" container.
 * The error's name is resolved into a field name and a chain of instances, and the last instance
 * in that chain is the one that gets the field. An error can also carry parallel arrays of extra
 * names and fix values, and these are applied in the same way. Afterwards the session container is
 * replaced and "fix" is put into the context.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.ErrorUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.error.ControlError;
import com.torvaren.ujs.engine.error.ErrorContainer;
import com.torvaren.ujs.engine.tag.Form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.attribute.ValueAttribute;

public class QuickFixActivity implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        //Получаем форму
        Form form = (Form)ctx.getSessionObject("_form");
        ErrorContainer container = (ErrorContainer) ctx.getSessionObject("errors");
        List<ControlError> er = container.getErrors();
        String index = param.getParameterValue("index");

        // "index" is a position in the session error list, so "2" selects the third error.
        ControlError error = er.get(Integer.valueOf(index));
        String field = ErrorUtil.getFieldForInstance(form.getInstance(), error.getName());
        List<Instance> sequence = ErrorUtil.getInstanceSequence(form.getInstance(), error.getName());
        // The last instance in the sequence is the one that owns the field, which is why the value
        // is set there and not on the form's root instance.
        Instance instance = sequence.get(sequence.size()-1);

        Attribute attr = instance.getType().getAttribute(field);
        Object obj = error.getFix();

        // A string fix longer than the attribute's length is cut to fit. With a length of 10, a
        // 12-character fix keeps its first 10 characters. A length of 0 or less means no cut is
        // made.
        if (attr!=null && obj!=null && attr.getValueClass().equals(String.class)) {
            int len = ((ValueAttribute)attr).getLength();
            if (len > 0)
                if (((String)error.getFix()).length() > len)
                    obj = ((String)obj).substring(0, len);
        }
        // An empty string cannot be a Double or Integer value, so it is turned into null to clear
        // the field.
        if ("".equals(obj) && (attr.getValueClass().equals(Double.class) || attr.getValueClass().equals(Integer.class)))
            obj = null;
        Util.set(instance, obj, field);
        instance.store();

        // The extra names and fixes are applied only when both arrays exist and have the same
        // length, because entry i of one array is paired with entry i of the other.
        if (error.getListOfNames() != null && error.getListOfFix() != null && error.getListOfNames().length == error.getListOfFix().length ) {


            for (int i = 0; i < error.getListOfNames().length; i++){
                String fieldName = ErrorUtil.getFieldForInstance(form.getInstance(), error.getListOfNames()[i]);

                List<Instance> currSequence = ErrorUtil.getInstanceSequence(form.getInstance(), error.getListOfNames()[i]);

                Instance currInstance = currSequence.get(currSequence.size()-1);
                Attribute attrName = currInstance.getType().getAttribute(fieldName);
                Object currObj = error.getListOfFix()[i];


                if (attrName!=null && currObj!=null && attrName.getValueClass().equals(String.class)) {
                    int len = ((ValueAttribute)attrName).getLength();
                    if (len > 0)
                        if (((String)error.getListOfFix()[i]).length() > len)
                            currObj = ((String)currObj).substring(0, len);
                }
                // This applies the same empty-to-null rule for numeric attributes as the main fix.
                if ("".equals(currObj) && (attrName.getValueClass().equals(Double.class) || attrName.getValueClass().equals(Integer.class)))
                    currObj = null;

                Util.set(currInstance, currObj, fieldName);
                currInstance.store();

            }
        }

        // The error is removed from both the session list and the context's own container, so it
        // does not show up in either one again.
        er.remove(error);
        ctx.getErrorContainer().getErrors().remove(error);
        // A new container wrapping the shortened list is put back under "errors".
        ctx.putSessionObject("errors", new ErrorContainer(er));
        ctx.putObject("fix", "true");
    }
}
