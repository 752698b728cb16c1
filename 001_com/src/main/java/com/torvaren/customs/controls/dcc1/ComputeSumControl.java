/*
 * Base for controls that add up a list of ware fields into one target field; subclasses name the
 * sources and the target. control refreshes the session form, sums the fields, reports the total
 * as a choice, sets it on the instance and puts it into the request parameters.
 */
package com.torvaren.customs.controls.dcc1;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;

@SuppressWarnings("static-access")
public abstract class ComputeSumControl implements Control {

    protected abstract String getPropertyOfSum();
    
    protected abstract String [] getSumProperties();
    

    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);

        Instance ware = form.getInstance();
        BigDecimal res = BigDecimal.ZERO;
        for (String property : getSumProperties()) {
            Object number = Util.get(ware, property);
            if (number == null) {
                continue;
            }
            // Each value enters through its toString text, so a Double such as 0.1 adds as 0.1 and
            // not as its binary expansion. For example, 100.5 plus a missing field plus 20 gives
            // 120.5.
            res = res.add(new BigDecimal(number.toString()));
        }
        Choice ch = new Choice();
        ch.add(getPropertyOfSum(), "", res, 0);
        def.addChoice(ch);

    	String prefix = (form.getPrefix()!=null && form.getPrefix().length()!=0) ? (form.getPrefix()+ ".") : "";
    	Attribute attr = form.getAttribute(prefix+getPropertyOfSum());
		// The total is set on the instance only when the form knows the prefixed target attribute,
		// converted by Format.b to that attribute's value class. The request parameter is put
		// either way.
		if (attr!=null) {
			Util.set(ware, Format.b(attr.getValueClass(), res.toString()), getPropertyOfSum());
		}
		param.put(prefix + getPropertyOfSum(), Format.c(new Double(res.doubleValue())));
    	
        return def;
    }
    
}
