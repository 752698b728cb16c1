/*
 * Adds a guarantee record to the session declaration. It creates an instance of the TDGuarantee
 * attribute's value type and sets measure code "01", a reference back to the declaration, and
 * guaranteeAmount converted by Format.b from the tSum parameter. It then replaces the TDGuarantee
 * collection with a new list holding the new guarantee first, followed by any existing ones.
 */
package com.torvaren.customs.activity.td;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class TDFillGraph52 implements Activity {
	
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		
		Form form = (Form)ctx.getSessionObject("_form");
		Instance inF = form.getInstance();
		
		Type type = getType(inF,"TDGuarantee");
		
		Instance guar = type.newInstance();
		
		Util.set(guar, "01", "measure.code");
		
		Util.set(guar, inF, "declaration");
		Util.set(guar, Format.b(Double.class, param.getParameterValue("tSum")), "guaranteeAmount");
		Collection<Instance> cfG = (Collection<Instance>) Util.get(inF, "TDGuarantee");
		Collection<Instance> ci = new ArrayList<Instance>();
		ci.add(guar);
		
		// A null collection is treated as empty, so the new list then holds only the new
		// guarantee.
		if (cfG != null)
			ci.addAll(cfG);
		
		// A fresh list is assigned rather than the existing collection being modified, which puts
		// the new guarantee ahead of earlier entries.
		Util.set(inF, ci, "TDGuarantee");
	}

	private Type getType(Instance ware, String name) {
		Type wareType = ware.getType();
		Attribute attr =  wareType.getAttribute(name);
		return attr.getValueType();
	}

}
