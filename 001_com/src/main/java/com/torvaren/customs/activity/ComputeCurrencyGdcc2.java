/*
 * Recalculates a fixed set of ruble fields into currency amounts for each ware of a declaration.
 * It uses the same validation as the other variants, returning to "chooseCurrencyGdcc2Page" on
 * failure, and deletes every ware's positions. Each ware then gets a new Dcc1Position for each
 * nonzero field in NAMES. Two fields are held as Integer and are converted to double before the
 * check, while the rest are read as Double. The alpha3 lookup, per-unit rate and scale default
 * work as in the single-ware variant. No error is raised when no position is created.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.activity.cargo.payments.Message;
import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

/**
 * Перерасчет валюты по графам
 * в которых введены рублевые суммы (14 гр)
 */
public class ComputeCurrencyGdcc2 implements Activity, PaymentConstants {
	/**
	 * Field names read from every ware. The first two are integer attributes and are handled
	 * separately below.
	 */
	private static final String[] NAMES = {
			"correctionBatch", "correctionCommercialService", "sumTransportation", "shipmentCost", 
			"insuranceCost", "commission", "benefit", "additionalCost", "dutyPayments", "otherOutlay"
	};
	
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        List<Message> list = new ArrayList<Message>(); //список ошибок
        // Clears errors left by an earlier run, so a successful pass leaves none in the session.
        ctx.removeSessionObject ("_control_errors_");
        
        Util.getGlobalDate (request);
        Form form = (Form)ctx.getSessionObject("_form");
        form.update(param);
        if(!isCurrTempValid(form.getInstance())){
			Message m = new Message ("Не введена вся информация, необходимая для перерасчета.", 1);
			list.add(m);
			
			// This variant sends the user back to its own currency-choice page.
			ctx.putObject("op", "chooseCurrencyGdcc2Page"); 
	        ctx.putSessionObject ("_control_errors_", list);
	        return;
        }
        
        // Deletion runs only after validation passes. It empties every ware's position collection
        // before new positions are added.
        deleteAllPositions(ctx);
        
        String currCode = (String)Util.get(form.getInstance(), "currency.code");
        String currAlpha3 = "";
        Instance in = form.getInstance();
        Type type = ctx.getTypeFactory().getType("CurrencyClassifier");
        Instance ex = type.newInstance();
		String code = (String)Util.get(in, "currency.code");
		Util.set(ex, code, "code");
		Util.set(ex, Util.getCurrentDate(), "onDate");
		Util.set(ex, Util.getCurrentDate(), "offDate");
		// Queries by example with today's date as both onDate and offDate. alpha3 is taken only
		// when exactly one record matches.
		Collection<Instance> col1 = ((PredictableType)type).filterByExample (ex).getInstances();
		if(col1.size() == 1){
			currAlpha3 = (String)Util.get(col1.iterator().next(), "alpha3");
		}
		Short currRatio = (Short)Util.get(form.getInstance(), "currencyRatio");
		Double currEx = (Double)Util.get(form.getInstance(), "currencyExchange.currency");
		Short scale = (Short)Util.get(form.getInstance(), "scale");
    	// A scale of null or zero falls back to two decimal places.
    	if(scale == null || scale == 0){
    		scale = 2;
    	}
		// res is the rate per single currency unit. For example, a rate of 45.5 for a ratio of 100
		// gives 0.455.
		BigDecimal res = MathUtil.divideAsIs(BigDecimal.valueOf(currEx), BigDecimal.valueOf(currRatio));
		
        Form decForm = (Form)ctx.getParent().getSessionObject("_form");
        Collection<Instance> wares = (Collection<Instance>)Util.get(decForm.getInstance(), "wares");
        
        for (Instance ware: wares){
        	Collection<Instance> col = (Collection<Instance>)Util.get(ware, "positions");
        	
	        for (String name : NAMES){
	        	Double rub = null;
	        	// These two fields are read as Integer and widened, so 1500 becomes 1500.0. A null
	        	// stays null and is skipped below.
	        	if(name.equals("correctionBatch") || name.equals("correctionCommercialService")){
		        	Integer rubInt = (Integer)Util.get(ware, name);
		        	if(rubInt != null){
		        		rub = rubInt.doubleValue();
		        	}
	        	}else{
		        	rub = (Double)Util.get(ware, name);
	        	}
	        	if(rub == null || rub == 0.0){
	        		continue;
	        	}
	        	Instance pos;
	        	// Always creates Dcc1Position here, whatever the ware's type.
	        	pos = ctx.getTypeFactory().getType("Dcc1Position").newInstance();
	        	String gname = Util.getFirstValueOfMeta(ware.getType(), name, "gname");
	    		Util.set(pos, gname, "positionNumber");
	        	Util.set(pos, currCode, "currency.code");
	        	Util.set(pos, currAlpha3, "currency.alpha3");
	        	Util.set(pos, currRatio, "currencyRatio");
	        	Util.set(pos, currEx,  "currencyExchange.currency");
	        	// The currency sum is the ruble amount divided by res at the chosen scale. For
	        	// example, 910 rubles with res 0.455 gives 2000.00 at scale 2.
	        	BigDecimal tmp = MathUtil.divide(BigDecimal.valueOf(rub), res, scale);
	        	Util.set(pos, tmp.doubleValue(), "currencySum");
	        	col.add(pos);
	        	pos.store();
	        }
        }
    }
    
    /**
     * Проверка на заполннность всех полей
     * для перерасчета
     */
    private boolean isCurrTempValid(Instance in){
		String code = (String)Util.get(in, "currency.code");
		if(code == null || code.length() != 3){
			return false;
		}
		if(Util.get(in, "currencyExchange.currency") == null){
			return false;
		}
		if(Util.get(in, "currencyRatio") == null){
			return false;
		}
		if(Util.get(in, "scale") == null){
			return false;
		}
		return true;
    }
    
    /**
     * удаление всех позиций по (1. Транспортные расходы)
     */
    @SuppressWarnings("unchecked")
	private void deleteAllPositions(Context ctx){
    	Form form = (Form)ctx.getParent().getSessionObject("_form");
    	Collection<Instance> col = (Collection<Instance>)Util.get(form.getInstance(), "wares");
    	for(Instance ware: col){
    		Collection<Instance> pos = (Collection<Instance>)Util.get(ware, "positions");
    		for(Instance in: pos){
    			in.delete();
    		}
    		pos.clear();
    	}
    }
}
