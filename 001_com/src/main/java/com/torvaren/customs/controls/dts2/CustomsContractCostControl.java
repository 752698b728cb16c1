/*
 * Derives a contract cost by dividing a rouble cost by the declaration's exchange rate, with
 * subclasses naming the two ware attributes. The result is written to the instance and sent back
 * as a choice.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Subclasses name the source attribute through getCustomsRubCost and the target attribute through
 * getCustomsContractCost.
 */
public abstract class CustomsContractCostControl implements Control {

	protected abstract String getCustomsRubCost();
	protected abstract String getCustomsContractCost();
	
	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance ware = form.getInstance();
        Choice ch = new Choice();
        
        // A missing rouble cost counts as zero.
        Double customsRubCost = (Util.get(ware, getCustomsRubCost()) == null ? new Double(0) : (Double)Util.get(ware, getCustomsRubCost()));
        Double currency = (Double)Util.get(ware, "declaration.currencyExchangeUSD.currency");

        // When the rate is null or zero, no division happens: the rate and the contract cost are
        // both forced to zero.
        if((currency == null) || (currency == 0)) {
        	Util.set(ware, new Double(0), "declaration.currencyExchangeUSD.currency");
        	Util.set(ware, new Double(0), getCustomsContractCost());
            ch.add("declaration.currencyExchangeUSD.currency", "", 0, 0);
            ch.add(getCustomsContractCost(), "", 0, 0);
        } else {
            
            // MathUtil.divide receives 2 as its third argument. For example, 7500 divided by a
            // rate of 75 gives 100.
            BigDecimal res = MathUtil.divide(BigDecimal.valueOf(customsRubCost), 
                    BigDecimal.valueOf(currency), 
                    2);
        	Util.set(ware, res.doubleValue(), getCustomsContractCost());
            ch.add(getCustomsContractCost(), "", res, 0);
        }
        def.addChoice(ch);
		return def;
	}
}
