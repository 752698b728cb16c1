/*
 * Sums the quantities of a ware's markings into the ware's due quantity, but only when every
 * marking has a unit short name and all names match, ignoring case and surrounding spaces. The
 * form is updated and stored first, so the submitted values are saved even when the sum is
 * abandoned.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class ComputeDueQty implements Activity{
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		form.update(param);
		form.store();
		
    	Instance ma = form.getInstance();
    	Instance ware = (Instance) Util.get(ma, "ware");
    	@SuppressWarnings("unchecked")
		Collection<Instance> col = (Collection<Instance>)Util.get(ware, "markings");
    	
    	BigDecimal res = new BigDecimal(0);
    	String name = null;
    	boolean isFirst = true;
    	// A missing or mismatched unit returns at once, leaving dueQuantity and unitDue unchanged.
    	// A marking with a null quantity still has its unit checked.
    	for(Instance m: col){
    		if(isFirst){
    			name = (String)Util.get(m, "unit.short");
    			if(name == null){
    				return;
    			}
    			isFirst = false;
    		}else{
	    		String tmp = (String)Util.get(m, "unit.short");
	    		if(tmp == null){
	    			return;
	    		}
	    		if(!name.trim().equalsIgnoreCase(tmp.trim())){
	    			return;
	    		}
    		}
    		
    		Double qty = (Double)Util.get(m, "quantity");
    		if(qty == null){
    			continue;
    		}
    		// new BigDecimal(double) keeps the exact binary value of the double, which is why the
    		// total is rounded below.
    		res = res.add(new BigDecimal(qty));
    	}
    	// Rounds to four places. For example, markings of 1.5 and 2.25 kg give 3.7500. With no
    	// markings, dueQuantity becomes 0.0 and unitDue.short becomes null.
    	res = res.setScale(4, BigDecimal.ROUND_HALF_UP);
    	Util.set(ware, new Double(res.doubleValue()), "dueQuantity");
    	Util.set(ware, name, "unitDue.short");
    	ware.store();
    }
}
