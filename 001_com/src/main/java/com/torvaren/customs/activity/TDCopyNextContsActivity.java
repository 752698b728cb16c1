/*
 * Appends copies of the containers whose ids come in "ciid" to each ware of the declaration whose
 * wareIndex is greater than that of the ware in the session "_form". The containers are loaded and
 * created through the value type of the current ware's TDContainerNumber attribute. Each copy
 * takes the next sortIndex of its target list, and each copy and each receiving ware is stored.
 * Without "ciid" nothing happens.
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

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class TDCopyNextContsActivity implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		ctx.getTypeFactory();
		Form form = (Form) ctx.getSessionObject("_form");
		
		
		Instance instance = form.getInstance();
		String[] iid = param.getParameterValues("ciid");
		Short ind = (Short) Util.get(instance, "wareIndex");
		
		if (iid != null){
		Instance decl = (Instance) Util.get(instance, "declaration");
		Collection<Instance> wares = (Collection) Util.get(decl, "wares");
		
		// copy the selected containers to every ware after the current one
		for (Instance ware : wares){
			

			
			// Example: with current wareIndex 2 and wares 1 to 4, copies go to wares 3 and 4; the
			// current ware never qualifies because its index is not greater than itself.
			if ((Short)Util.get(ware, "wareIndex") > ind){
			Collection collection = (Collection)Util.get(instance,"TDContainerNumber");
			Collection<Instance> cur = (Collection) Util.get(ware, "TDContainerNumber");
			Type type = getType(instance, "TDContainerNumber");
			
			for (int i = 0; i < iid.length; i++){
				long id = Long.parseLong(iid[i]);
				Instance document = type.getInstance(id);

				Instance in = type.newInstance();
				Util.copyWithoutRef(document, in);
				
				Integer sortInt = cur.size()+1;
				Util.set(in, sortInt.shortValue(), "sortIndex");
				
				cur.add(in);
				in.store();
			}
				ware.store();
			}
		}
		return;
		}
	}	
	
	private Type getType(Instance ware, String name){
		Type wareType = ware .getType();
		Attribute attr = wareType.getAttribute(name);
		return (Type) attr.getValueType();
	}



}
