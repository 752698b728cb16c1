/*
 * Copies the entries of the declaration's DTDATransportMeans collection into its
 * DTBorderTransportMeans collection, then copies the declaration-level nationality, quantity and
 * transport code to their border counterparts. For each source entry a new instance of the target
 * collection's element type is created, a fixed set of dotted attribute paths is copied one by
 * one, and the copy is added and stored. Existing target entries are kept and the new ones are
 * appended after them.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class DTCopy18To21Activity implements Activity{

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		Form form = (Form)ctx.getSessionObject("_form");
		Instance decl = form.getInstance();
		Collection<Instance> g18 = (Collection<Instance>)Util.get(decl, "DTDATransportMeans");
		Collection<Instance> g21 = (Collection<Instance>)Util.get(decl, "DTBorderTransportMeans");
		// The element type comes from the declaration type's attribute metadata, so new instances
		// match what the target collection holds.
		Type type = getType(decl,"DTBorderTransportMeans");
		for(Instance g18i : g18) {
            Instance in = type.newInstance();
            Object code = Util.get(g18i, "transportRecord.vin");
			Util.set(in,code,"transportRecord.vin");
            code = Util.get(g18i, "transportKindCode.code");
            Util.set(in,code,"transportKindCode.code");
			code = Util.get(g18i, "transportMarkCode.code");
			Util.set(in,code,"transportMarkCode.code");
			code = Util.get(g18i, "transportMarkCode.name");
			Util.set(in,code,"transportMarkCode.name");
			code = Util.get(g18i, "TypeTransportCode.code");
			Util.set(in,code,"TypeTransportCode.code");
			code = Util.get(g18i, "MarkiTSCode.code");
			Util.set(in,code,"MarkiTSCode.code");
			code = Util.get(g18i, "MarkiTSCode.name");
			Util.set(in,code,"MarkiTSCode.name");
			code = Util.get(g18i, "transportRecord.transportIdentifier");
			Util.set(in,code,"transportRecord.transportIdentifier");
            code = Util.get(g18i, "transportMeansNationality.code");
            Util.set(in,code,"transportMeansNationality.code");
            code = Util.get(g18i, "transportMeansNationality.alpha2");
            Util.set(in,code,"transportMeansNationality.alpha2");
            // sortIndex is copied as is, so the copies keep the source ordering instead of being
            // renumbered.
            code = Util.get(g18i, "sortIndex");
            Util.set(in,code,"sortIndex");
            g21.add(in);
            in.store();
		}
		
		// Declaration-level fields are copied once after the loop, and this runs even when the
		// source collection is empty.
		Object code = Util.get(decl, "DATransportNationality.code");
		Util.set(decl,code,"BorderTransportNationality.code");
		code = Util.get(decl, "DATransportNationality.alpha2");
		Util.set(decl,code,"BorderTransportNationality.alpha2");
		code = Util.get(decl, "transportMeansQuantity");
		Util.set(decl,code,"borderTransportMeansQuantity");
		code = Util.get(decl, "DATransport.code");
		Util.set(decl,code,"BorderTransport.code");
	}
	
	/**
	 * Resolves the value type of the named attribute from the instance's type metadata.
	 */
	private Type getType(Instance decl, String name) {
		Type declType = decl.getType();
		Attribute attr = declType.getAttribute(name);
		return attr.getValueType();
	}

}
