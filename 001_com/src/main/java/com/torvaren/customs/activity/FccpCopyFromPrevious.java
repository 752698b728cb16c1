/*
 * Fills the form's current marking record with values from the record just before it in its ware's
 * marking set. process first saves pending form input, then finds the record's position in the set
 * and copies each path from getAttributes. Subclasses can swap the attribute list and the set name
 * through the two protected hooks.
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

public class FccpCopyFromPrevious implements Activity {

	/**
	 * Dotted names are paths, so nested values such as the measure unit's code are copied through
	 * Util.set.
	 */
	protected String[] getAttributes() {
		return new String [] {
				"manufacturer",
				"tradeMark",
				"goodsMark",
				"goodsModel",
				"goodsMarking",
				"goodsStandard",
				"goodsSort",
				"MeasureUnitQualifierName.code",
				"MeasureUnitQualifierName.short",
				"description",
				"dimensions"
		};
	}

	protected String getMarkingsName() {
		return "FccpWareGroupInformation";
	}

	public void process(Context ctx, ActionMapping mapping,
                        HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		form.store();
		Instance ma= form.getInstance();
		Instance ware = (Instance) Util.get(ma, "ware");
		Collection<Instance> col = (Collection<Instance>) Util.get(ware, getMarkingsName());
		// A set with one record, or the first record of a set, has no predecessor, so nothing
		// changes; the position follows the collection's iteration order, which toArray keeps for
		// the index lookup.
		if (col.size() <= 1) return;
		Object [ ] items = col.toArray();
		int index = Util.indexOf(col, ma);
		if (index == 0) return;
		Instance prev = (Instance) items[index - 1];
		for (String attrName: getAttributes()) {
			Util.set(ma, Util.get(prev, attrName), attrName);
		}
		ma.store();
	}	
}
