/*
 * Deletes every document attached to every ware of the declaration that the parent context's form
 * is editing, then empties each ware's document collection so the form's in-memory declaration no
 * longer holds them. No request parameters are read.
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
import org.configurator.Instance;

public class DeleteAllWareDocs implements Activity {
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Context parent = ctx.getParent();
        Form form = (Form) parent.getSessionObject("_form");
        Instance dec = form.getInstance();
        Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");
        for(Instance ware:wares) {
        	Collection<Instance> docs = (Collection<Instance>)Util.get(ware, "documents");
        	for(Instance doc:docs)
        		doc.delete();
        	// Clearing comes only after the inner loop has finished, because changing a collection
        	// while a for-each walks over it breaks iteration on fail-fast collections.
        	docs.clear();
        }
	}
}
