/*
 * Skips synchronisation when the submitted value refers to box 14, and otherwise hands the whole
 * request to a new SynchronizeControl and returns its result.
 */
package com.torvaren.customs.controls.export;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

/**
 * Контроль при обновлении поля. Если это поле не содержит значения "См. графу 14",  
 * то выполняется контроль SynchronizeControl.
 */
public class Equal14Control implements Control {

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		String currentName = param.getParameterValue("currentName");
		// The parameter named by currentName holds the value just entered in that field.
		String val = param.getParameterValue(currentName);
		// The value is upper-cased and searched for the phrase anywhere, so any letter case
		// matches; a null value falls through to synchronisation.
		if(val!=null&&val.toUpperCase().indexOf("СМ. ГРАФУ 14")!=-1) return new JSONDefinition();
		Control con = new SynchronizeControl();
		return con.control(ctx, mapping, request, response, param);
		
	}	
}
