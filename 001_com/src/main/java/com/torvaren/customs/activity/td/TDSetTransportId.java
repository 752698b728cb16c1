/*
 * Copies the transport identifier of the first TDDATransportMeans entry into
 * daTransportIdentifier, or sets it to null when the collection is empty.
 */
package com.torvaren.customs.activity.td;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class TDSetTransportId implements Activity {

	@Override
	public void process(Context ctx,  ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		Instance in = form.getInstance();
		
		Collection<Instance> transports = (Collection)Util.get(in, "TDDATransportMeans");
		if (transports.size() > 0) {
			// "First" is the collection's iteration order; further transport entries are ignored.
			Util.set(in, Util.get(transports.iterator().next(), "transportRecord.transportIdentifier"), "daTransportIdentifier"); 
		} else {
			Util.set(in, null, "daTransportIdentifier");
		}
		
	}

}
