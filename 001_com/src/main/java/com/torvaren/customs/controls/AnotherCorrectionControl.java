/*
 * Recomputes customCost when the user enters a nonzero "anotherCorrections" value. The correction,
 * customCostOld and estimatedCost are added together and written to the form's instance. The
 * instance is then stored, and the client is told to reload the inner work frame. A missing or
 * zero correction returns null without storing.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class AnotherCorrectionControl implements Control{

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		
		// The request parameters are applied first, so getValue sees the correction that was just
		// typed.
		form.update(param);
		Instance in = form.getInstance();
		
		Double d = (Double)form.getValue("anotherCorrections");
		if(d!=null && (d.doubleValue()!=0)){
			Double cc = (Double)Util.get(in, "customCostOld");
			if(cc==null) cc = new Double(0);
			Double cc1 = (Double)Util.get(in, "estimatedCost");
			if(cc1==null) cc1 = new Double(0);
			// Missing operands count as zero. For example, correction 5, old cost 100 and no
			// estimated cost give customCost 105.
			cc = new Double(
					new BigDecimal(d.doubleValue())
						.add(new BigDecimal(cc.doubleValue()))
						.add(new BigDecimal(cc1.doubleValue()))
						.doubleValue());
			Util.set(in, cc, "customCost");
			
			def.addRunAfter("getTop().work.workInside.location.reload(true)");
			
			in.store();
			return def;
		}
	
		return null;
	}

}
