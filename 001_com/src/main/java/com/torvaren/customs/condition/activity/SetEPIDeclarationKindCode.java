/*
 * Sets the declaration kind code on the session form's instance. For the auto and railway kinds,
 * the code goes onto the first element of the shipment collection instead of the declaration.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class SetEPIDeclarationKindCode implements Activity {
	
	public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
        Instance in = form.getInstance();
        set(in);
	}
	
	public static void set(Instance in) {
		// Stays null for every type except the two below, which selects the else branch that
		// writes on the declaration itself.
		String consignmentType = null;
		if (Util.instanceOf(in, "EpiAutoDeclaration")) {
			consignmentType = "wareMainConsignment";
		} else if (Util.instanceOf(in, "EpiRailwayDeclaration")) {
			consignmentType = "wareConsignment";
		}
		if (consignmentType != null) {
			Collection<Instance> consignment = Util.getCollection(in, consignmentType);
			// A null or empty collection means no code is written anywhere.
			if (consignment != null) {
				// Код вида декларации ставится только в первую отгрузку
				for (Iterator iterator = consignment.iterator(); iterator.hasNext();) {
					Instance con = (Instance) iterator.next();
					Util.set(con, "\u0422\u0422", "declarationKindCode");
					// The break after the first element limits the write to one shipment.
					break;
				}
			}
		} else {
			Util.set(in, "\u0422\u0422", "declarationKindCode");
		}
		
	}

}
