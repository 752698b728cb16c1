/*
 * Fills a component of the form's instance from a classifier, keyed by the one field the user
 * typed. The typed value is put into an example record of the component's basis type, with onDate
 * and offDate both set to the global date, and that record is passed to the basis type's OnOff
 * filter. One match copies each matching request parameter from the found record into the form
 * instance, the parameters and a Choice. No match or several matches blank the other fields
 * instead, with a message or a filter request. Both methods add to the shared definition, which
 * control returns.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

/****************************
 *  Контрол для синхронизации                                                        
 *  currency по коду в декларации и в кадалоге,                                 
 *  по текущему параметру currentName.
 ****************************/
public class CurrencySynchronizeControl implements Control {

    /**
     * Shared by control and cleanOtherFields. It is created once with the object, not per call,
     * and control returns it.
     */
    protected JSONDefinition definition = new JSONDefinition();

    public JSONDefinition control(Context ctx,
                                  ActionMapping mapping,
                                  HttpServletRequest request,
                                  HttpServletResponse response,
                                  Parameters param) throws Exception {

        Date globalDate=Util.getGlobalDate(request);
        Form form = (Form)ctx.getSessionObject("_form");
        // Request parameters are applied to the form before its instance is read, so the lookup
        // sees the value just typed.
        form.update(param);

        Instance ware=form.getInstance();
        Type wtype=ware.getType();

        String name = param.getParameterValue("typeName");
        ComponentAttribute wattr=(ComponentAttribute)wtype.getAttribute(name);
        
        String field = param.getParameterValue("currentName");

        // currentName must start with typeName plus one separator character. For example, typeName
        // "currency" and currentName "currency.code" give fieldName "code".
        String fieldName = field.substring(name.length()+1);

        Instance curr=wattr.getBasisType().newInstance();
        Util.set(curr,Util.get(ware,field),fieldName);
        Util.set(curr,globalDate,"onDate");
        Util.set(curr,globalDate,"offDate");
        PredictableType pt=(PredictableType)curr.getType();
        Collection<Instance> col = pt.filterByExample("OnOff", curr).getInstances() ;

        // Form attributes are addressed with the form prefix. A prefix "dec" becomes "dec.", and a
        // null or empty prefix adds nothing.
        String prefix = form.getPrefix() != null && form.getPrefix().length() != 0 ? form.getPrefix()+"." : "";

        if (col.size() == 0) {
            definition.addMessage("Такого значения в классификаторе не найдено.");
            cleanOtherFields(param, name, fieldName, form, prefix, ware);
        }
        else if (col.size() == 1) {
            Instance in = col.iterator().next();
            Type type = in.getType();
            Enumeration<String> en=param.getParametersNames();
            Choice ch = new Choice();
            while (en.hasMoreElements()) {
                String el = en.nextElement();
                // Only parameters under the component, such as "currency.name", are filled.
                // Because startsWith holds, indexOf returns 0 and attrName becomes "name".
                if (el != null && el.startsWith(name+".")) {
                    String attrName=el.substring(el.indexOf(name+".")+(name+".").length());
                    Object obj = Util.get(in,attrName);
                    Attribute attr=type.getAttribute(attrName);
                    String d = "";
                    String desc[];
                    // The first description annotation of the found record's attribute labels the
                    // choice. Without one the label stays empty.
                    if ((desc = attr.getAnnotation("description")) != null && desc.length > 0) d = desc[0];
                    Attribute attrib = form.getAttribute(prefix+el);
                    if (obj != null) {
                        // Numbers go into the choice unformatted and other values as Format.c
                        // renders them. The instance and the parameters always get the formatted
                        // form.
                        if (obj instanceof Double || obj instanceof Float || obj instanceof Integer || obj instanceof BigDecimal) ch.add(el, d, obj, 0);
                        else ch.add(el, d, Format.c(obj), 0);
                        // The form instance is written only when the form knows the prefixed
                        // attribute, but the parameter is updated regardless.
                        if (attrib != null) Util.set(ware,Format.c(obj),el);
                        param.put(el,Format.c(obj));
                    }
                    else {
                        ch.add(el, d, Format.c(""), 0);
                        if (attrib != null) Util.set(ware,Format.c(""),el);
                        param.put(el,Format.c(""));
                    }
                }
            }
            definition.addChoice(ch);
        }
        else {
            // With several matches, the fields other than the typed one are blanked and the client
            // is asked to open a filter.
            cleanOtherFields(param, name, fieldName, form, prefix, ware);
            definition.setNeedFilter(true);
        }

        return definition;
    }

    /**
     * Blanks each name.* parameter except the one named by fieldName, so the key the user typed
     * survives. All blanked fields are added to the definition in one Choice.
     */
    public void cleanOtherFields(Parameters param, String name, String fieldName, Form form, String prefix, Instance ware) {
        Enumeration<String> en=param.getParametersNames();
        Choice ch = new Choice();
        while (en.hasMoreElements()) {
            String el = en.nextElement();
            if (el != null && el.startsWith(name+".")) {
                String attrName=el.substring(el.indexOf(name+".")+(name+".").length());
                if (!attrName.equals(fieldName)) {
                    Attribute attrib = form.getAttribute(prefix+el);
                    ch.add(el, "", Format.c(""), 0);
                    if (attrib != null) Util.set(ware,Format.c(""),el);
                    param.put(el,Format.c(""));
                }
            }

        }
        definition.addChoice(ch);
    }
}
