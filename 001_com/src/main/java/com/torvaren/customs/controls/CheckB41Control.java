/*
 * Runs the synchronize lookup for the procedure field and then resets the declaration's
 * acceptDate. The reset is skipped only when the lookup produced a single Choice whose first row
 * sets mode.code to "41". The client is asked to re-initialise its accept date in every case,
 * because the run-after is added before either exit.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class CheckB41Control extends SynchronizeControl{

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception 
	{
		JSONDefinition def = super.control(ctx, mapping, request, response, param);

		def.addRunAfter("getTop().work.workInside._initAcceptDate()");

		List<Choice> c = def.getChoices();
		
		// при выбранной процедуре 41 acceptDate не сбрасывается
		if(c.size()==1){
			List<String> names = c.get(0).getNames();

			for(int i=0; i<names.size(); i++){
				if("mode.code".equals(names.get(i))){
					if("41".equals(c.get(0).getValues().get(0).get(i))){
			 			return def;
					}
				}
			} 
		}

		Form form = (Form)ctx.getSessionObject("_form");
		// The cleared acceptDate is stored at once on the form's instance.
		Util.set(form.getInstance(), null, "acceptDate");
		form.getInstance().store();
		
		return def;
	}

}
