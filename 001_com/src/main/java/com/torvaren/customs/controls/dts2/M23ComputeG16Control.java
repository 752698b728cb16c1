/*
 * Computes m2g16 as m2g11 minus m2g13 plus m2g15, treating each missing value as zero. The result
 * is rounded to the declaration's currency scale and pushed to the client, the instance and the
 * request parameters.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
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

public class M23ComputeG16Control implements Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance ware = form.getInstance();

		BigDecimal res = BigDecimal.ZERO;
        
        Double g11 = (Double) Util.get(ware, "m2g11");
        if (g11 != null) {
            res = res.add(BigDecimal.valueOf(g11.doubleValue()));
        }
        
        Double g13 = (Double) Util.get(ware, "m2g13");
        if (g13 != null) {
            res = res.subtract(BigDecimal.valueOf(g13.doubleValue()));
        }
        
        Double g15 = (Double) Util.get(ware, "m2g15");
        if (g15 != null) {
            res = res.add(BigDecimal.valueOf(g15.doubleValue()));
        }
        
        // For example, 1000 - 150 + 50 gives 900, rounded half up at the currency scale.
        Instance dec = (Instance) Util.get(ware, "declaration");
        res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), 4);
        
        Choice ch = new Choice();
        ch.add("m2g16", "", res, 0);
        def.addChoice(ch);
        
        // When the form has a prefix, attribute names carry it followed by a dot. A null or empty
        // prefix adds nothing.
        String prefix = (form.getPrefix() == null || form.getPrefix().length() == 0) ? "" : form.getPrefix() + ".";
        Attribute attr = form.getAttribute(prefix + "m2g16");
        // The instance is updated only when the form defines the attribute, with the text
        // converted to that attribute's value class.
        if (attr != null)
        	Util.set(ware, Format.b(attr.getValueClass(), res.toString()), "m2g16");
        // The parameters are updated as well, so anything reading param after this call sees the
        // formatted result instead of the posted value.
        param.put(prefix + "m2g16", Format.c(Double.valueOf(res.doubleValue())));

        return def;
	}
}
