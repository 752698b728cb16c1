/*
 * Builds the JSON answer for a unit field from a collection of candidates. If the form already
 * holds a short name and there is not exactly one candidate, the first candidate whose short name
 * matches is written back to the form and returned as a Choice. Otherwise
 * SynchronizeControl.createJSON builds the answer.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;

import org.configurator.Instance;

public class CheckUnitDueControl extends SynchronizeControl {
	
	protected boolean isNeed() {
		return false;
	}
	
	protected String getUnitCompName(){
		return "unitDue";
	}
	

	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		///Формируем definition	
		Form ware=(Form)current.getSessionObject("_form");
		String val=(String)Util.get(ware.getInstance(), getUnitCompName()+".short");
		if(val==null || col.size()==1){
			super.createJSON(col, param, name);
		}else{
			boolean isHas=false;
			for(Instance u : col){
				String sh=(String)Util.get(u, "short");
				// Matching ignores case and surrounding spaces: a form value of " kg" matches a
				// candidate "KG", and "KG" is then written to the form.
				if(sh.trim().toUpperCase().equals(val.trim().toUpperCase())){
					Choice ch = new Choice();
					ch.add(getUnitCompName()+".short", "", Format.c(sh), 0);
					Util.set(ware.getInstance(), sh, getUnitCompName()+".short");
					isHas=true;
					definition.addChoice(ch);
					break;
				}			
			}

			// With the default isNeed of false, no choice is added when nothing matches;
			// subclasses returning true fall back to the superclass.
			if(!isHas && isNeed()){
				super.createJSON(col, param, name);
			}
		}		
	}

}
