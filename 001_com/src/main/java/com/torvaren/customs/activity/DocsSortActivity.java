/*
 * Sorts the document collection of the form instance's "ware" in place by reg.code and then date,
 * ascending when mode is "asc" and descending for any other value or none, then stores the form
 * instance. Subclasses can override getCollectionName and getNamesToOrder to sort another
 * collection or by other keys.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.AscInstanceComparator;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.DescInstanceComparator;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class DocsSortActivity implements Activity {

	public void process (Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		String mode = param.getParameterValue("mode");
		Form form = (Form) ctx.getSessionObject("_form");

		Instance in = form.getInstance();
		Instance ware = (Instance)Util.get(in, "ware");
		Collection<Instance> docs = (Collection<Instance>)Util.get(ware, getCollectionName());

		// The sorted copy is written back with clear and addAll, so the ware keeps the same
		// collection object in the new order.
		List list = new ArrayList(docs);
		Comparator comparator = null;
		if ("asc".equals(mode)) {
			comparator = new AscInstanceComparator(getNamesToOrder());
		} else {
			comparator = new DescInstanceComparator(getNamesToOrder());
		}
		Collections.sort(list, comparator);
		
		docs.clear();
		docs.addAll(list);
		
		in.store();
	}
	
	protected String getCollectionName() {
		return "documents";
	}
	
	protected String [] getNamesToOrder() {
		return new String[] {"reg.code", "date"};
	}
}
