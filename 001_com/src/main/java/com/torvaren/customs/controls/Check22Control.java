/*
 * Warns when the declaration's total cost does not match the sum of its wares' invoice costs. The
 * invoiceCost values are summed in BigDecimal, skipping missing ones, and the sum is compared with
 * totalCost. Nothing is reported when the sum is zero or the total is missing. The wording depends
 * on whether the declaration is an auto or railway ware consignment.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Проверка совпадения sum of invoice cost и граф 22
 * */
public class Check22Control implements Control {

	public JSONDefinition control(Context ctx, ActionMapping mapping,
								HttpServletRequest request,
								HttpServletResponse response, Parameters param)
								throws Exception {
		JSONDefinition def = new JSONDefinition();
		Form form = (Form)ctx.getSessionObject("_form");
		
		form.update(param);
		Instance dec = form.getInstance();
		
		Collection<Instance> wares = Util.getCollection(dec, "wares");
		Iterator<Instance> it = wares.iterator();
		
		BigDecimal res = BigDecimal.ZERO;
		while(it.hasNext()){
			Instance ware = it.next();
			Double cost = (Double)Util.get(ware, "invoiceCost");
			if(cost==null) continue;
			// BigDecimal.valueOf uses the double's shortest decimal form, so 0.1 plus 0.2 sums to
			// exactly 0.3 rather than 0.30000000000000004.
			res = res.add(BigDecimal.valueOf(cost.doubleValue()));
		}
		
		Double total = (Double)Util.get(dec, "totalCost");
		
		// The comparison is exact on doubles. For example, wares of 100 and 50.5 pass against a
		// total of 150.5 but warn against 150.49.
		if(res.doubleValue()!=0 && total != null && res.doubleValue()!=total.doubleValue()){
			if(Util.instanceOf(dec, "EpiAutoWareConsignment")
			   || Util.instanceOf(dec, "EpiRailwayWareConsignment"))
			def.addMessage("\"Общая стоимость товаров\" не равна сумме стоимостей товаров (Сумма = "+res.toString()+").");
			else
				def.addMessage("Гр.22 не равна сумме фактурных стоимостей (Сумма Гр. 42 = "+res.toString()+").");
		}
		
		return def;
	}

}
