/*
 * Recalculates the cargo outlays for the declaration and wares that CommonOutlay stored under
 * "data" and "WARES". Totals are checked first, then each ware. Outlays are computed only when
 * neither check reports a message.
 */
package com.torvaren.customs.dt.transport.activity;

import com.torvaren.customs.activity.cargo.payments.Message;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class RecomputeOutlays implements Activity {

	public final void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) {
		
		Form dataForm = (Form)ctx.getSessionObject("data");
		Instance dec = dataForm.getInstance();
		
		CollectionForm waresForm = (CollectionForm)ctx.getSessionObject("WARES");
		Collection<Instance> wares = waresForm.getCollection();

		//проведем вычисления заново
		OutlaysCalculator calculator = new OutlaysCalculator();
		// The calculator is initialised with the current declaration and wares before validate,
		// validateWares or computeOutlays is called.
		calculator.init(dec, wares);
		
		// Earlier messages are removed first, so a successful run leaves no stale error list in
		// the session.
		ctx.removeSessionObject("_control_errors_");
		List<Message> errors = new LinkedList<Message>();
		
		// контроль общей суммы
		calculator.validate(errors);
		
		// контроль по товарам
		calculator.validateWares(wares, errors);
		
		// Both checks always run, so all messages are collected together; any message stops
		// computeOutlays from running, and the stored list is returned to the page.
		if(!errors.isEmpty()) {
			ctx.putSessionObject("_control_errors_", errors);
			return;
		}
		
		calculator.computeOutlays(dec, wares);
	
	} 
	

}
