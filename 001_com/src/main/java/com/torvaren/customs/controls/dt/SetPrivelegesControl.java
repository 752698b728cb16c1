/*
 * Sets default preference identifiers from the form's document mode after the synchronize step.
 * Each value is written both to the instance and to the client.
 */
package com.torvaren.customs.controls.dt;

import com.torvaren.customs.control.utils.EqualsProcedures;
import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

public class SetPrivelegesControl extends SynchronizeControl {

    
    @Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		super.createJSON(col, param, name);
		Form f = (Form)current.getSessionObject("_form");
			
		  String code = (String)Util.get(f.getInstance(), "PrDocumentModeCode.code");
			Choice ch = new Choice();
			// prefDocId becomes 0 for modes 07011 and 07012. For mode 10021 it becomes 0 only when
			// PreferenciiDocID.code holds at least one of 001, 030, 031 or 032. A null mode
			// changes nothing.
			if (code != null 
				&& (   code.equals("07011") 
					|| code.equals("07012") 
					|| (code.equals("10021") 
						&& EqualsProcedures.isExistsAtLeastOneValue(f.getInstance(), "PreferenciiDocID.code", new String[] {"001", "030", "031", "032"})))) {
			    Util.set(f.getInstance(), "0", "prefDocId");
				ch.add("prefDocId", "", "0", 0);
			}

			// prefDocId1 becomes 00 under the same rule, except that mode 07011 is left out.
			if (code != null 
				&& (   code.equals("07012") 
					|| (code.equals("10021") 
						&& EqualsProcedures.isExistsAtLeastOneValue(f.getInstance(), "PreferenciiDocID.code", new String[] {"001", "030", "031", "032"})))) {
			    Util.set(f.getInstance(), "00", "prefDocId1");
				ch.add("prefDocId1", "", "00", 0);
			}
			// The choice is added even when neither rule matched, in which case it is empty.
			definition.addChoice(ch);
		
	}
}
