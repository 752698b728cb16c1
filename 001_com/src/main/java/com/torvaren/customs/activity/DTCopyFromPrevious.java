/*
 * Fills the current marking record from the record just before it in its ware's collection. The
 * form is first updated from the request and stored. Then the attribute paths from getAttributes
 * are copied from the preceding entry, and the record is stored again. Subclasses can override
 * getAttributes and getMarkingsName to reuse the flow for another collection and attribute set.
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

public class DTCopyFromPrevious implements Activity {
	/**
	 * Dotted paths such as MeasureUnitQualifierName.code copy a single field of a referenced
	 * value; each path is read from the previous record and set on the current one.
	 */
	protected String[] getAttributes(){
		return new String[]{
				"positionNumber",
				"manufacturer",
				"tradeMark",
				"goodsMark" ,
				"goodsModel",
				"goodsMarking",
				"goodsStandard",
				"serialNumber",
				"goodsSort",
				"dateIssue",
				"goodsQuantity",
				"MeasureUnitQualifierName.code",
				"MeasureUnitQualifierName.short",
				"description",
				"woodSortiment",
				"woodKind",
				"productSortName",
				"allowanceLengthQuantity",
				"allowanceLengthUnit.code",
				"allowanceLengthUnit.short",
				"allowanceWidthQuantity",
				"allowanceWidthUnit.code",
				"allowanceWidthUnit.short",
				"allowanceHeightQuantity",
				"allowanceHeightUnit.code",
				"allowanceHeightUnit.short",
				"deviationLengthQuantity",
				"deviationLengthUnit.code",
				"deviationLengthUnit.short",
				"deviationWidthQuantity",
				"deviationWidthUnit.code",
				"deviationWidthUnit.short",
				"deviationHeightQuantity",
				"deviationHeightUnit.code",
				"deviationHeightUnit.short",
				"diameterMinRangeQuantity",
				"diameterMinRangeUnit.code",
				"diameterMinRangeUnit.short",
				"diameterMaxRangeQuantity",
				"diameterMaxRangeUnit.code",
				"diameterMaxRangeUnit.short",
				"contractVolumeQuantity",
				"contractVolumeUnit.code",
				"contractVolumeUnit.short",
				"factVolumeQuantity",
				"factVolumeUnit.code",
				"factVolumeUnit.short"
			};
	}
	protected String getMarkingsName(){
		return "DTWareGroupInformation";
	}
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		// Saving the form first keeps the user's pending edits to fields outside the copied list.
		form.update(param);
		form.store();
		Instance ma = form.getInstance();
		Instance ware = (Instance)Util.get(ma, "ware");
		Collection<Instance> col = (Collection<Instance>)Util.get(ware, getMarkingsName());
		// With one record or none there is nothing to copy from.
		if (col.size() <=1) return;
		Object[] obj = col.toArray();
		int ix = Util.indexOf(col, ma);
		// Position 0 means the record is first; ix indexes the toArray snapshot, so ix-1 is the
		// entry just before it in iteration order.
		if (ix==0){
			return;
		}
		Instance prev = (Instance)obj[ix-1];
		for(String attrName : getAttributes()) {
			Util.set(ma, Util.get(prev, attrName), attrName);
		}
		ma.store();
	}
}
