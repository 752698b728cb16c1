/*
 * Copies every preceding-document record of the ware in the session "_form" onto each other ware
 * of the same declaration. Each copy is appended with the next sortIndex of the target list. It
 * also gets the target ware's wareIndex, as text, in precedingDocumentWareNumber. No existing
 * records are compared, so each run appends another set of copies.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class TDCopyG40 implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();
		
		Instance decl = (Instance) Util.get(instance, "declaration");
		Collection<Instance> wares = (Collection) Util.get(decl, "wares");
		
		for (Instance ware : wares){
			if (ObjectUtils.equals(ware.id(), instance.id())) continue;
			Collection<Instance> conts = (Collection)Util.get(ware,"TDPrecedingDocument");
			Collection<Instance> cur = (Collection) Util.get(instance, "TDPrecedingDocument");
			Type type = getType(instance, "TDPrecedingDocument");
			
			for (Instance document : cur){
				Instance in = type.newInstance();
				Util.copyWithoutRef(document, in);
				
				Integer sortInt = conts.size()+1;
				Util.set(in, sortInt.shortValue(), "sortIndex");
				// Example: a target ware with wareIndex 3 and two preceding documents gets copies
				// with sortIndex 3 and 4 and ware number "3".
				Util.set(in, Util.get(ware, "wareIndex").toString(), "precedingDocumentWareNumber");
				
				conts.add(in);

				
				in.store();
			}
			ware.store();
		}
		
	}

	private Type getType(Instance ware, String name){
		Type wareType = ware .getType();
		Attribute attr = wareType.getAttribute(name);
		return (Type) attr.getValueType();
	}

}
