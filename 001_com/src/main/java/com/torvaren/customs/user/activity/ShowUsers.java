/*
 * Lists users ten per page under the "List" filter, using a blank User as the example, and stores
 * the result in session as "_form", wrapped in a Filter. Util.isNameAdmin runs with the request
 * before anything is read.
 */
package com.torvaren.customs.user.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class ShowUsers implements Activity {
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		Util.isNameAdmin(request);
		
		TypeFactory fac = ctx.getTypeFactory();
		PredictableType<Instance> type = (PredictableType<Instance>)fac.getType("User");
		// The page size is set on the type before filterByExample builds the pageable collection.
		type.setPageSize(10);
		Instance curr = type.newInstance();
		PageableCollection<Instance> col = (PageableCollection<Instance>)type.filterByExample("List", curr).getInstances();
		// The same blank instance is both the query example and the Filter's current instance.
		Filter form = new Filter(null, curr, col, type, "", "List");
		ctx.putSessionObject("_form", form);
	}
}
