/*
 * Activity that loads the instances of the type named by typeName whose numeric ids arrive as iid
 * values, and stores them as a CollectionForm under "_types_to_convert_", the session key
 * ConvertFinalFccp.convert reads.
 */
package com.torvaren.customs.convert.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class ConvertFinalFccpChoose implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		String[] iid = param.getParameterValues("iid");		
		String typeName = param.getParameterValue("typeName");
		if (iid != null) {
			List<Instance> selected = new ArrayList<Instance>();
			Type type = ctx.getTypeFactory().getType(typeName);	
			for (String idText: iid) {
				// Each iid must parse as a long; ids with no matching instance are skipped, so the
				// form may hold fewer instances than were submitted.
				Instance instance = type.getInstance(Long.parseLong(idText));
				if (instance != null) {
					selected.add(instance);
				}
			}
			
			CollectionForm form = new CollectionForm(selected, type);
			ctx.putSessionObject("_types_to_convert_", form);
		}
		
		

	}

}
