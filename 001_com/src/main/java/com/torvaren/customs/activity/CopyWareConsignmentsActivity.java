/*
 * Copies each selected ware consignment of the declaration in session "_form" and appends the
 * copies to its "wareConsignment" collection with the next sortIndex. The wares of each copy are
 * also added to the declaration's "wares", and each copy is stored.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.TypeConverter;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class CopyWareConsignmentsActivity implements Activity 
{
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception
	{
		// The name of the request parameter that holds the ids is itself read from "idSelectType";
		// every value must parse as a long.
		String idSelectType = param.getParameterValue("idSelectType");
		String[] iid = param.getParameterValues(idSelectType);
		
		Form form = (Form)ctx.getSessionObject("_form");
		Instance declaration = form.getInstance();
		
		Collection <Instance> wareConsignment = Util.getCollection(declaration, "wareConsignment");
		Type wareConsignmentType = declaration.getType().getAttribute("wareConsignment").getValueType();
		
		for (int i = 0; i < iid.length; i++)
		{
			long id = Long.parseLong(iid[i]);
			
			Instance newWareConsignment = wareConsignmentType.newInstance();
			Instance currentWareConsignment = wareConsignmentType.getInstance(id);
			
			TypeConverter converter = new TypeConverter(currentWareConsignment, newWareConsignment);
			newWareConsignment = converter.convertTypes(request, currentWareConsignment, newWareConsignment);
			
			// The size grows with each add below, so copying two consignments into a list of 2
			// gives sortIndex 3 and 4.
			Util.set(newWareConsignment, new Short((short)(wareConsignment.size() + 1)), "sortIndex");
			
			Collection <Instance> waresFromDecl = Util.getCollection(declaration, "wares");
			Collection <Instance> newWares = Util.getCollection(newWareConsignment, "wares");
			waresFromDecl.addAll(newWares);
			
			wareConsignment.add(newWareConsignment);
			
			newWareConsignment.store();
		}
	}
}
