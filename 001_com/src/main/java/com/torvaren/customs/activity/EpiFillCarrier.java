/*
 * Copies the carrier country and carrier details from the declaration linked to the session form's
 * ware consignment onto that consignment, path for path. The carrier is identified by its code, or
 * by the foreign carrier's unique number when the code is null or empty. Name and address fields
 * are copied in either case.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class EpiFillCarrier implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance wareConsignment = form.getInstance();
		Instance decl = (Instance) Util.get(wareConsignment,
				"declaration");

		Util.set(wareConsignment, Util.get(decl, "carrierCountry.code"),
				"carrierCountry.code");
		Util.set(wareConsignment, Util.get(decl, "carrierCountry.alpha2"),
				"carrierCountry.alpha2");
		Util.set(wareConsignment, Util.get(decl, "carrierCountry.short"),
				"carrierCountry.short");

		// A non-empty code takes precedence. With code "" the else branch runs, so only
		// carrierForeign.uniqueNumber is copied and the consignment's carrier.code keeps its
		// previous value.
		if (Util.get(decl, "carrier.code") != null
				&& !Util.get(decl, "carrier.code").equals("")) {
			Util.set(wareConsignment, Util.get(decl, "carrier.code"),
					"carrier.code");
		} else {
			Util.set(wareConsignment, Util.get(decl,
					"carrierForeign.uniqueNumber"), "carrierForeign.uniqueNumber");
		}

		Util.set(wareConsignment, Util.get(decl, "carrier.name"), "carrier.name");
		Util.set(wareConsignment, Util.get(decl, "carrier.region"),
				"carrier.region");
		Util.set(wareConsignment, Util.get(decl, "carrier.city"), "carrier.city");
		Util.set(wareConsignment, Util.get(decl, "carrier.streetHouse"),
				"carrier.streetHouse");
		Util.set(wareConsignment, Util.get(decl, "carrier.house"), "carrier.house");
		Util.set(wareConsignment, Util.get(decl, "carrier.room"), "carrier.room");
	}

}
