/*
 * Fills m2g17b from m2g17a after a form update when m2g17b is still empty.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class M23CopyWareAmountControl implements Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,	HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance ware = form.getInstance();
        
        Double sample = (Double) Util.get(ware, "m2g17a");
        // Nothing happens when m2g17a is null, and a non-zero m2g17b is never overwritten.
        if (sample != null){
        	Double curr = (Double) Util.get(ware, "m2g17b");
        	// Zero counts as empty, so a 0 is replaced by the m2g17a value both on the client and
        	// in the instance.
        	if (MathUtil.isNullOrZero(curr)){
                Choice ch = new Choice();
                ch.add("m2g17b", "", sample, 0);
                def.addChoice(ch);
        		Util.set(ware, sample, "m2g17b");
        	}
        }

		return def;
	}

}
