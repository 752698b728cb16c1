/*
 * Performs the same currency recalculation for a declaration with many wares. After the same
 * validation and deletion, every ware in the parent form's "wares" collection gets new positions
 * for its nonzero ruble fields. The fields read depend on the ware's cost method. Dcc1Ware
 * instances always use the first group. Other wares take their group from the costMethod or
 * costBaseMethod code through getCostMethod, and wares with no accepted method are skipped. The
 * position type comes from the declared value type of the ware's "positions" attribute, not from a
 * fixed type name. No error is raised when no position is created.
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
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

/**
 * Перерасчет валюты по графам
 * в которых введены рублевые суммы (14 гр)
 *  Для ДТ с множеством товаров
 */
public class ComputeCurrencyGDcc implements Activity, PaymentConstants {
	/**
	 * One comma-separated list of attribute names per cost method, indexed by method minus one.
	 * The entries for methods 3 and 4 are empty, and getCostMethod never returns 3, so the third
	 * entry is never selected.
	 */
	private static final String[] NAMES = {
		"commissionCost,containerCost,stuffCost,equipmentCost," +			//1.1 Транспортные расходы
		"spendCost,engineerCost,licenseCost,resale,transportationCost," +
		"shipmentCost,insuranceCost,montageCost,deliveryRBCost," +
		"dutyCustomsCost",
		"m2g12a,m2g12b,m2g12v,m2g12g,m2g12d,m2g14a,m2g14b,m2g14v," +		//1.2 Выплаченные или подлежащие выплате ввозные таможенные пошлины
		"m2g14g,m2g14d,m2g16",
		"",																	//1.3 Сборы и иные платежи ННТК
		"",																	//1.4 Иные начисления, помимо сборов за таможенное оформление
		"m5g11,m5g11a,m5g11b,m5g12,m5g12a,m5g12b,m5g12v,m5g12g," +			//1.5 Платежи за таможенное оформление
		"m5g13,m5g14,m5g15,m5g16"
	};
	
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        List<Message> list = new ArrayList<Message>(); //список ошибок
        // Clears errors left by an earlier run, so a successful pass leaves none in the session.
        ctx.removeSessionObject ("_control_errors_");
        
        Form form = (Form)ctx.getSessionObject("_form");
        form.update(param);
        
        // Validation runs on the freshly updated form and before any deletion, so a failed check
        // leaves every ware's positions in place.
        if(!isCurrTempValid(form.getInstance())){
			Message m = new Message ("Не введена вся информация, необходимая для перерасчета.", 1);
			list.add(m);
			
			ctx.putObject("op", "chooseCurrencyGPage"); 
	        ctx.putSessionObject ("_control_errors_", list);
	        return;
        }
        
        // Every ware's positions are deleted and cleared before any new ones are added, including
        // wares that are later skipped.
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
		// The example is matched through the "OnOff" filter, with today's date as both bounds.
		// alpha3 is set only on exactly one match and stays empty otherwise.
		Collection<Instance> col1 = ((PredictableType)type).filterByExample("OnOff", ex).getInstances();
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
        	// Taking the type from the attribute lets each ware create the position kind that its
        	// own type declares.
        	Type positionType = getType(ware,"positions");

        	// A result of 0 means no method could be determined, so the ware is skipped and its
        	// positions stay empty.
        	short costMethod = Util.instanceOf(ware, "Dcc1Ware") ? 1 : getCostMethod(ware);
        	if(costMethod <= 0) continue;
        	
        	// For example, method 5 selects NAMES[4], which splits into twelve m5g names.
        	String[] names = NAMES[costMethod - 1].split(",");
        	
	        for (String name : names){
	        	Double rub = (Double)Util.get(ware, name);
	        	if(rub == null || rub == 0.0){
	        		continue;
	        	}
	        	Instance pos;
	        	pos = positionType.newInstance();
	        	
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
     * (1.2), (1.3), (1.4), (1.5)
     */
    @SuppressWarnings("unchecked")
	private void deleteAllPositions(Context ctx){
    	Form form = (Form)ctx.getParent().getSessionObject("_form");
    	Collection<Instance> col = (Collection<Instance>)Util.get(form.getInstance(),"wares");
    	for (Instance ware: col){
        	Collection<Instance> pos = (Collection<Instance>)Util.get(ware, "positions");
        	for (Instance in: pos){
        		in.delete();
        	}
        	pos.clear();
    	}
    }
    
	/**
	 * Returns the value type declared for the named attribute of the instance's type. It is used
	 * to create new elements of a collection attribute.
	 */
	private Type getType(Instance in, String name) {
		Type inType = in.getType();
		Attribute attr = inType.getAttribute(name);
		return attr.getValueType();
	}
    
	/**
	 * Метод определения графы 14.
	 */
	private short getCostMethod(Instance ware) {
		short m = 0; // считаем что 14 графа не определена.
		// A costMethod code counts when it occurs as a substring of "2,3,4,5", so single-digit
		// codes 2 to 5 pass here. Code 1 is accepted only through costBaseMethod, which is checked
		// when costMethod does not qualify.
		if (Util.get(ware, "costMethod.code") != null && "2,3,4,5".contains((String)Util.get(ware, "costMethod.code"))) {
			m = Short.parseShort((String)Util.get(ware, "costMethod.code"));
		}else if (Util.get(ware, "costBaseMethod.code") != null && "1,2,3,4,5".contains((String)Util.get(ware, "costBaseMethod.code"))) {
			m = Short.parseShort((String)Util.get(ware, "costBaseMethod.code"));
		}
		// The remapping also keeps the empty third NAMES entry from ever being selected.
		if (m == 3) m = 2; // 3 метод рассчитывается так же, как 2
		return m;
	}

}
