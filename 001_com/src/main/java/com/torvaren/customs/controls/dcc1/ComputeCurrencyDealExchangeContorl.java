/*
 * Reacts to a change of the deal currency code on a declaration. It looks up that currency's
 * exchange rate for the declaration date and the unit quantity for the code, writes both onto the
 * declaration and returns them as one choice. getCurrencyExchange queries the
 * CurrencyExchangeClassifier type by example. The declaration is stored only when the choice holds
 * values.
 */
package com.torvaren.customs.controls.dcc1;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

/**
 * Контрол на закладке "Валюта сделки -> Код валюты"
 * может менять rate
 *
 */
public class ComputeCurrencyDealExchangeContorl implements Control{
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
    	JSONDefinition def = new JSONDefinition();
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        
        Instance dec = form.getInstance();
        Date date = (Date) Util.get(dec,"declarationDate");

        String currencyCode = (String) Util.get(dec,"DealCurrencyCode.code");
        Double currencyRate = null;
        // An empty or missing code skips the lookup and leaves the rate null; it is then reported
        // as an empty string and written as null.
        if (currencyCode!=null && !"".equals(currencyCode)){
            currencyRate = (Double)Util.get(getCurrencyExchange(ctx, currencyCode, date),"currency");
        }

        Choice ch = new Choice();
        Integer currencyQuantity = (Integer) Util.get(dec,"DealCurrencyQuantity");
        // The quantity is reported only when it is missing or differs from what CurrencyUtil gives
        // for the code and date, so an unchanged quantity adds nothing to the choice.
        if(currencyQuantity == null || currencyQuantity!= CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(currencyCode, date)){
            currencyQuantity = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(currencyCode, date);
            Util.set(dec, currencyQuantity, "DealCurrencyQuantity");
            ch.add("DealCurrencyQuantity","", currencyQuantity, 0);
        }

        ch.add("DealCurrencyRate.currency", "", (currencyRate==null) ? "" : currencyRate, 0);
        Util.set(dec, currencyRate, "DealCurrencyRate.currency");
        
        if (ch.getValues()!=null && (ch.getValues().size()>0)) {
            def.addChoice(ch);
            dec.store();
        }
        
        return def;
    }

    /**
     * Fills an example instance with the code and with the same date as both onDate and offDate,
     * then filters by the OnOff rule. Exactly one match is returned; no match or several matches
     * give null.
     */
    static private Instance getCurrencyExchange(Context ctx, String alpha3, Date date) throws Exception {
        Type curr = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
        Instance ins = curr.newInstance();
        Util.set(ins, alpha3, "code");
        Util.set(ins, date, "onDate");
        Util.set(ins, date, "offDate");
        Collection<Instance> col = ((PredictableType)curr).filterByExample("OnOff", ins).getInstances();
        if (col.size()==1){
            return (Instance)col.iterator().next();
        }
        return null;
    }
    

}
