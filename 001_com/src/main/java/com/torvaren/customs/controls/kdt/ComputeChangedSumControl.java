/*
 * Computes sum minus beforeSum from the form, rounds it to two decimals and writes it to
 * changedSum, both as a client choice and on the stored form instance. The static compute works on
 * any Form, while control first applies the request parameters to the session form and then
 * delegates to it.
 */
package com.torvaren.customs.controls.kdt;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class ComputeChangedSumControl implements Control {
	@Override
	public JSONDefinition control(
	    Context ctx,
	    ActionMapping mapping,
	    HttpServletRequest request,
	    HttpServletResponse response,
	    Parameters param) 
	    throws Exception 
	{
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		return compute(form);
	}
	
	public static JSONDefinition compute(Form form){
		JSONDefinition def = new JSONDefinition();
		
		Double sum = (Double) Util.get(form.getInstance(), "sum");
		// If either operand is missing, the empty definition comes back and changedSum keeps its
		// previous value.
		if(sum == null){
			return def;
		}
		Double beforeSum = (Double) Util.get(form.getInstance(), "beforeSum");
		if(beforeSum == null){
			return def;
		}
		BigDecimal res=new BigDecimal(sum+"");
		res=res.subtract(new BigDecimal(beforeSum));
		// Worked example: sum 150.0 and beforeSum 100.25 give 49.75, and HALF_UP rounding keeps
		// the result at two decimals.
		res = res.setScale(2, RoundingMode.HALF_UP);
		Choice ch = new Choice();
		ch.add("changedSum", "", res, 0);
		def.addChoice(ch);
		Util.set(form.getInstance(), res.doubleValue(), "changedSum");
		form.getInstance().store();
		return def;
	}
}
