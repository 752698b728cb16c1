/*
 * Copies a declarant name from the subject update result into a customAgent.name choice. The
 * static control method is also called by Fill9AndAgentNameControl and
 * Fill9_14AndAgentNameControl.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Context;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class FillAgentNameControl extends SubjectUpdateControl {

	@Override
	public JSONDefinition control(Context ctx,
			ActionMapping mapping,
			HttpServletRequest request,
			HttpServletResponse response,
			Parameters param) throws Exception {
		JSONDefinition def = super.control(ctx, mapping, request, response, param);
		return control(def); 
	}
	
	public static JSONDefinition control(JSONDefinition def) {
		Choice c = new Choice(); 
		List<Choice> list = def.getChoices();
		for(int j = 0 ;j < list.size();j++) {
			Choice ch = list.get(j);
			for(int i = 0; i < ch.getNames().size(); i++){
				String name = (String) ch.getNames().get(i); 
				if(name.equals("declarant.name") && ch.getValues().size() > 0){
					List<String> vals = (List<String>) ch.getValues().get(0);
					if (vals.size() > 0) {
						// Takes the value at the name's own index from the first value list of
						// that choice. The break stops scanning this choice's names, but later
						// choices are still scanned.
						c.add("customAgent.name", "", vals.get(i), 0); 
						def.addChoice(c);
						break;
					}
				} 
			} 
		} 
		return def;
	}

}
