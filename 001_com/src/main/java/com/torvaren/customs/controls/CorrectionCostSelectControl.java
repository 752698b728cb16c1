/*
 * Fills a correction's currency, assessed quantity and unit fields from the single record found by
 * the inherited lookup. Each field is written both to the correction instance held in the session
 * form and into one Choice, so the page and the model stay in step. An empty source value clears
 * the target with an empty string, or with null for the quantity.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

public class CorrectionCostSelectControl extends SynchronizeControl {

	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		/** корректировка */
		Form form = (Form)current.getSessionObject("_form");
		Instance in = form.getInstance();
		// With zero or several matches nothing is filled and no choice is added; the parent's
		// handling is not called for those cases.
		if (col.size() == 1){
			Instance sub = col.iterator().next();
			Choice ch = new Choice();
			
			String strAttr = (String)Util.get(sub, "currencyCode");
			// A null or empty code counts as absent, so the target is cleared rather than keeping
			// a stale value.
			if(null!=strAttr && strAttr.length()>0){
				ch.add("corCurrency.code", "", strAttr, 0);
				Util.set(in, strAttr, "corCurrency.code");
			} else {
				ch.add("corCurrency.code", "", "", 0);
				Util.set(in, "", "corCurrency.code");
			}
			
			strAttr = (String)Util.get(sub, "currencyAlpha3");
			if(null!=strAttr && strAttr.length()>0){
				ch.add("corCurrency.alpha3", "", strAttr, 0);
				Util.set(in, strAttr, "corCurrency.alpha3");
			} else {
				ch.add("corCurrency.alpha3", "", "", 0);
				Util.set(in, "", "corCurrency.alpha3");
			}
			
			Double dblAttr = (Double)Util.get(sub, "goodsQuantity");
			if(null!=dblAttr){
				ch.add("corAssessedQuantity", "", dblAttr, 0);
				Util.set(in, dblAttr, "corAssessedQuantity");
			} else {
				// The quantity is cleared as an empty string on the page but as null in the model,
				// because the attribute holds a Double.
				ch.add("corAssessedQuantity", "", "", 0);
				Util.set(in, null, "corAssessedQuantity");
			}
			
			strAttr = (String)Util.get(sub, "unitCode");
			if(null!=strAttr && strAttr.length()>0){
				ch.add("corUnit.code", "", strAttr, 0);
				Util.set(in, strAttr, "corUnit.code");
			} else {
				ch.add("corUnit.code", "", "", 0);
				Util.set(in, "", "corUnit.code");
			}
			
			strAttr = (String)Util.get(sub, "unitShort");
			if(null!=strAttr && strAttr.length()>0){
				ch.add("corUnit.short", "", strAttr, 0);
				Util.set(in, strAttr, "corUnit.short");
			} else {
				ch.add("corUnit.short", "", "", 0);
				Util.set(in, "", "corUnit.short");
			}
			
			// All five fields go into one Choice, added only after every field has been set.
			this.definition.addChoice(ch);
		}
	}
	
}
