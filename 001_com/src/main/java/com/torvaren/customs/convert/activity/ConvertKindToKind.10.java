package com.torvaren.customs.convert.activity;

import com.torvaren.customs.activity.fccp.FccpSetCostMethod;
import com.torvaren.customs.condition.activity.SetDcc1Number;
import com.torvaren.customs.condition.activity.SetDcc2Number;
import com.torvaren.customs.condition.activity.SetDefaultCurrency;
import com.torvaren.customs.condition.activity.SetFccpNumber;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.condition.activity.SetUniqueKey;
import com.torvaren.customs.condition.activity.SetUserID;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import org.configurator.Instance;
import org.configurator.type.PredictableType;

public class ConvertKindToKind implements Activity{
    private Context ctx = null;
    private HttpServletRequest request = null;
    private Form user = null;
    
    private void dcc1(Instance to, Instance from, String idxList) throws Exception{        
        SetUniqueKey.set(to);
        SetUserID.set(to, this.user.getInstance());
        SetSettings.set(ctx.getTypeFactory(), this.user.getInstance(), this.request);
        @SuppressWarnings("unchecked")
        Map<String, String>  map = (Map<String, String>)request.getSession().getAttribute("_settings_value_");        
        SetDcc1Number.set(to, map);
        Util.set(to, Util.getCurrentDate(), "CurrencyDate");
        Date declarationDate = CurrencyUtil.getDefaultCurrencyDate(from);
        Util.set(to, declarationDate, "declarationDate");
        if (Util.isEmptyOrNull(to, "CurrencyCode.alpha3"))
            SetDefaultCurrency.set(to, declarationDate);
        if (Util.isAvailable(to.getType(),"Dcc1DeliveryTerms") && Util.get(from,"deliveryTerms.code") != null) {
            Collection<Instance> deliveryTerms = (Collection<Instance>)Util.get(to, "Dcc1DeliveryTerms");
            PredictableType pt = (PredictableType)Util.getAttributeType(to.getType(), "Dcc1DeliveryTerms");
            Instance in = (Instance)pt.newInstance();
            Short sortIndex = Short.valueOf((short)1);
            Util.set(in, Util.get(from, "deliveryTerms.code"), "deliveryTerms.code");
            Util.set(in, Util.get(from, "deliveryPlace"), "DeliveryPlace");
            Util.set(in, sortIndex, "sortIndex");
            deliveryTerms.add(in);
        } 
        
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.code"), "fillerIdentityCardCountry.code");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.alpha2"), "fillerIdentityCardCountry.alpha2");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.short"), "fillerIdentityCardCountry.short");
        String fillerIdentityCardCode = (String)Util.get(from, "fillerIdentityCard.code");
        if (fillerIdentityCardCode != null) {
            Util.set(to, fillerIdentityCardCode, "fillerIdentityCard.code");            
            Util.set(to, setFillerIdentyCardCode(this.ctx, fillerIdentityCardCode), "fillerIdentityCard.name");
        }
        Util.set(to, Util.get(from, "filler.number"), "filler.number");      

        if ("ИМ".equals(Util.get(from, "customsProcedure"))) {
            if (Util.get(from, "recipientDeclarantEqualFlag") != null && Util.get(from, "payerDeclarantEqualFlag") != null) {
                if (((Boolean)Util.get(from, "recipientDeclarantEqualFlag")).booleanValue() && ((Boolean)Util.get(from, "payerDeclarantEqualFlag")).booleanValue()) {
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.code"), "recipientOrgRegCountryCode.code");
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.alpha2"), "recipientOrgRegCountryCode.alpha2");
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.short"), "recipientOrgRegCountryCode.short");
                    Util.set(to, Util.get(from, "declarant.code"), "recipient.code");
                    Util.set(to, Util.get(from, "declarant.name"), "recipient.name");
                    Util.set(to, Util.get(from, "declarant.postalCode"), "recipient.postalCode");
                    Util.set(to, Util.get(from, "declarant.region"), "recipient.region");
                    Util.set(to, Util.get(from, "declarant.city"), "recipient.city");
                    Util.set(to, Util.get(from, "declarant.streetHouse"), "recipient.streetHouse");
                    Util.set(to, Util.get(from, "declarant.house"), "recipient.house");
                    Util.set(to, Util.get(from, "declarant.room"), "recipient.room");
                } else
                    convertDefendantsDeclarationFromDT(to, from, "recipient", "recipient");
            } else {
                convertDefendantsDeclarationFromDT(to, from, "recipient", "recipient");
            } 
        } else {            		
            convertDefendantsDeclarationFromDT(to, from, "recipient", "recipient");
        }
        if ("ЭК".equals(Util.get(from, "customsProcedure"))) {
            if (Util.get(from, "senderDeclarantEqualFlag") != null && Util.get(from, "payerDeclarantEqualFlag") != null) {
                if (((Boolean)Util.get(from, "senderDeclarantEqualFlag")).booleanValue() && ((Boolean)Util.get(from, "payerDeclarantEqualFlag")).booleanValue()) {
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.code"), "senderOrgRegCountryCode.code");
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.alpha2"), "senderOrgRegCountryCode.alpha2");
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.short"), "senderOrgRegCountryCode.short");
                    Util.set(to, Util.get(from, "declarant.code"), "sender.code");
                    Util.set(to, Util.get(from, "declarant.name"), "sender.name");
                    Util.set(to, Util.get(from, "declarant.postalCode"), "sender.postalCode");
                    Util.set(to, Util.get(from, "declarant.region"), "sender.region");
                    Util.set(to, Util.get(from, "declarant.city"), "sender.city");
                    Util.set(to, Util.get(from, "declarant.streetHouse"), "sender.streetHouse");
                    Util.set(to, Util.get(from, "declarant.house"), "sender.house");
                    Util.set(to, Util.get(from, "declarant.room"), "sender.room");
                } else
                    convertDefendantsDeclarationFromDT(to, from, "sender", "sender");
            } else {
                convertDefendantsDeclarationFromDT(to, from, "sender", "sender");
            } 
        }  else {
            convertDefendantsDeclarationFromDT(to, from, "sender", "sender");
        } 
        convertDefendantsDeclarationFromDT(to, from, "declarant", "declarant");
        Collection<Instance> wares = (Collection<Instance>)Util.get(from, "wares");
        List<String> set4 = new LinkedList<String>();
        List<String> set5 = new LinkedList<String>();
        List<String> set5a = new LinkedList<String>();
        Short sortIndex4 = Short.valueOf((short)1);
        Short sortIndex5 = Short.valueOf((short)2);
        Collection<Instance> dcc1g4 = (Collection<Instance>)Util.get(to, "Dcc1InvoiceDocuments");
        Collection<Instance> dcc1g5 = (Collection<Instance>)Util.get(to, "Dcc1InvoiceDocuments1");
        for (Instance w : wares) {
            Collection<Instance> docs = (Collection<Instance>)Util.get(w, "DTPresentedDocument");
            for (Instance d : docs){
                String code = (String)Util.get(d, "PrDocumentModeCode.code");
                String number = (String)Util.get(d, "prDocumentNumber");
                Date dateOf = (Date)Util.get(d, "prDocumentDate");
                if (dateOf != null) {
                    number = number+"~~~~"+dateOf.toString();
                }
                if ("04021".equals(code) && !set4.contains(number)){
                    set4.add(number);
                    PredictableType pt = (PredictableType)Util.getAttributeType(to.getType(), "Dcc1InvoiceDocuments");
                    Instance in = (Instance)pt.newInstance();
                    Util.set(in, code, "PrDocumentModeCode.code");
                    Util.set(in, Util.get(d, "prDocumentNumber"), "PrDocumentNumber");
                    Util.set(in, Util.get(d, "prDocumentDate"), "PrDocumentDate");
                    Util.set(in, sortIndex4, "sortIndex");
                    sortIndex4 = Short.valueOf((short)(sortIndex4.shortValue()+1));
                    dcc1g4.add(in);
                }
                if ("03011".equals(code) && set5a.isEmpty()){
                    set5a.add(number);
                    PredictableType pt = (PredictableType)Util.getAttributeType(to.getType(), "Dcc1InvoiceDocuments1");
                    Instance in = (Instance)pt.newInstance();
                    Util.set(in, code, "PrDocumentModeCode.code");
                    Util.set(in, Util.get(d, "prDocumentNumber"), "PrDocumentNumber");
                    Util.set(in, Util.get(d, "prDocumentDate"), "PrDocumentDate");
                    Util.set(in, Short.valueOf((short)1), "sortIndex");
                    dcc1g5.add(in);
                }                
                if ("03012".equals(code) && !set5.contains(number)){
                    set5.add(number);
                    PredictableType pt = (PredictableType)Util.getAttributeType(to.getType(), "Dcc1InvoiceDocuments1");
                    Instance in = (Instance)pt.newInstance();
                    Util.set(in, code, "PrDocumentModeCode.code");
                    Util.set(in, Util.get(d, "prDocumentNumber"), "PrDocumentNumber");
                    Util.set(in, Util.get(d, "prDocumentDate"), "PrDocumentDate");
                    Util.set(in, sortIndex5, "sortIndex");
                    sortIndex5 = Short.valueOf((short)(sortIndex5.shortValue()+1));
                    dcc1g5.add(in);
                }
            }
        }
                  

        defineDeliveryCustoms(to, from, idxList);
        
        BigDecimal currencyRate = Util.getBigDecimal(from, "currencyExchange.currency");
        BigDecimal currencyRatio = Util.getBigDecimal(from, "currencyRatio");
        
        BigDecimal currencyRateUSD = Util.getBigDecimal(from, "currencyExchangeUSD.currency");
        
        if (!MathUtil.isNullOrZero(currencyRate) && !MathUtil.isNullOrZero(currencyRatio)) {
        	Collection<Instance> waresTo = (Collection<Instance>)Util.get(to, "wares");        	
        	for (Instance wareTo : waresTo) {
        		BigDecimal invoiceCost = Util.getBigDecimal(wareTo, "invoiceCost");
        		BigDecimal contractCost = invoiceCost.multiply(currencyRate).divide(currencyRatio, CurrencyUtil.getDefaultCurrencyScale(from), BigDecimal.ROUND_HALF_UP);        		
        		Util.set(wareTo, contractCost.doubleValue(), "contractCost");
        		Util.set(wareTo, contractCost.doubleValue(), "totalRubCost");
        		
        		BigDecimal transportationCost = Util.getBigDecimal(wareTo, "transportationCost");
        		BigDecimal insuranceCost = Util.getBigDecimal(wareTo, "insuranceCost");
        		BigDecimal shipmentCost = Util.getBigDecimal(wareTo, "shipmentCost");
        		BigDecimal totalBCost = transportationCost.add(insuranceCost).add(shipmentCost);
        		Util.set(wareTo, totalBCost.doubleValue(), "totalBCost");
        		BigDecimal customsRubCost = contractCost.add(totalBCost);
        		Util.set(wareTo, customsRubCost.doubleValue(), "customsRubCost");
        		
        		if (!MathUtil.isNullOrZero(currencyRateUSD)) {
    	    		BigDecimal customsContractCost = customsRubCost.divide(currencyRateUSD, 2, BigDecimal.ROUND_HALF_UP);
    	    		Util.set(wareTo, customsContractCost.doubleValue(), "customsContractCost");
    			}
        	}        	
        }
        convertContactList(from, to, "filler", "DTContactList", "Dcc1ContactList");
    }
    
    private void dcc2(Instance to) throws Exception{
        SetUniqueKey.set(to);
        SetUserID.set(to, this.user.getInstance());
        SetSettings.set(ctx.getTypeFactory(), this.user.getInstance(), this.request);
        @SuppressWarnings("unchecked")
        Map<String, String>  map = (Map<String, String>)request.getSession().getAttribute("_settings_value_");        
        SetDcc2Number.set(to, map);
    }
        
    
    private void fccp(Instance to, Instance from, String idxList, String uKTS) throws Exception {
        defaultSet(to);       
        
        SetSettings.set(ctx.getTypeFactory(), this.user.getInstance(), this.request);
        @SuppressWarnings("unchecked")
        Map<String, String>  map = (Map<String, String>)request.getSession().getAttribute("_settings_value_");        
        SetFccpNumber.set(to, map);
        
        List<String> selectedWares = parseRange(idxList);
        Set<Short> set = collect(selectedWares);

        Collection<Instance> wares = (Collection<Instance>)Util.get(from, "wares");
        Collection<Instance> waresTo = (Collection<Instance>)Util.get(to, "wares");

        Iterator<Instance> it = waresTo.iterator();
        
        BigDecimal delta = BigDecimal.ZERO;
        
        for (Instance w : wares) {
            if (set.contains(Util.get(w, "wareIndex"))) {
            	Instance wareTo = it.next();
                
                if ("1".equals(uKTS)) {
                	Util.set(wareTo, Util.get(w, "statisticCost"), "dtStatisticCostAdd");
                }
            	if (isFill(w)) {
            		String fieldName = findSameUnit(w);
            		Double quantity = (Double)Util.get(w, fieldName);
            		
            		if (quantity == null || new Double(0).equals(quantity)) {
            			continue;
            		}
            		BigDecimal res1 = (new BigDecimal(((Double)Util.get(w, "corAssessedCost.cost")).doubleValue()*((Double)Util.get(w, "corCurrencyExchange.currency")).doubleValue())).setScale(0, BigDecimal.ROUND_HALF_UP);
                    BigDecimal res= (new BigDecimal(res1.doubleValue()*quantity.doubleValue()/((Double)Util.get(w, "corAssessedQuantity")).doubleValue())).setScale(0, BigDecimal.ROUND_HALF_UP);
                    if (Util.get(w, "customCost") != null) {
                        delta = delta.add(res.subtract(new BigDecimal(new StringBuilder().append(Util.get(w, "customCost")).toString())));
                    }
                    
                    Util.set(wareTo, res.doubleValue(), "customCost");
                    
                    if (Util.get(from, "currencyExchangeUSD.currency") != null && !(new Double(0)).equals(Util.get(from, "currencyExchangeUSD.currency"))) {
                    	BigDecimal g46= (new BigDecimal(res.doubleValue()/((Double)Util.get(from, "currencyExchangeUSD.currency")).doubleValue())).setScale(2, BigDecimal.ROUND_HALF_UP);
                    	Util.set(wareTo, g46.doubleValue(), "statisticCost");
            		}
            	}
            	Collection<Instance> payments = (Collection<Instance>)Util.get(w, "payments");
            	Collection<Instance> paymentsTo = (Collection<Instance>)Util.get(wareTo, "payments");
            	Iterator<Instance> pIt = payments.iterator();
                Iterator<Instance> pItTo = paymentsTo.iterator();
            	while (pIt.hasNext() && pItTo.hasNext()) {
            		Util.set(pItTo.next(), Util.get(pIt.next(), "specificType"), "specificType");
            	}
            }
        }
        if (Util.get(from, "customCost") != null)
            Util.set(to, delta.add(new BigDecimal(new StringBuilder().append(Util.get(from, "customCost")).toString())).doubleValue(), "customCost");
        
        // The first 1010 payment of an unselected first ware is carried over to the first target ware
        if (wares.iterator().hasNext() && !set.contains(Util.get(wares.iterator().next(), "wareIndex")) && waresTo.size() > 0) {
        	Instance firstWare = wares.iterator().next();
            Instance firstWareTo = waresTo.iterator().next();
            
            Collection<Instance> payments = (Collection<Instance>)Util.get(firstWare, "payments");
            for (Instance pay : payments) {
            	String modeCode = (String)Util.get(pay, "mode.code");
            	if (modeCode != null && modeCode.equals("1010")) {
	            	Collection<Instance> paymentsTo = (Collection<Instance>)Util.get(firstWareTo, "payments");
	            	Instance pay1010 = ctx.getTypeFactory().getType("TcFccpPayment").newInstance();
	            	Util.set(pay1010, firstWareTo, "ware");
	            	Util.set(pay1010, to, "declaration");
	            	Util.set(pay1010, Util.get(pay, "mode.code"), "mode.code");
	            	Util.set(pay1010, Util.get(pay, "featureCode.code"), "featureCode.code");
	            	Util.set(pay1010, Util.get(pay, "paymentSum"), "beforeSum");
	            	
	            	Collection<Instance> paymentsToRes = new ArrayList<Instance>();
	            	paymentsToRes.add(pay1010);
	            	paymentsToRes.addAll(paymentsTo);
	            	Util.set(firstWareTo, paymentsToRes, "payments");
	            	pay1010.store();
	            	break;
            	}
            }
        }
        
        if ("0".equals(uKTS) && selectedWares.size() == 1) {
        	Util.set(to, null, "customCost");
            Util.set(to, null, "dtCustomCost");
        } else if ("1".equals(uKTS)) {
        	Util.set(to, null, "customCost");
            Util.set(to, null, "dtCustomCost");
            Util.set(to, "0", "printPayments");
            if (waresTo.size() > 1) {
            	Util.set(to, Util.get(from, "customCost"), "dtCustomCostAdd");
            }
        }        
        
        for (Instance wareTo : waresTo) {
        	if ("0".equals(uKTS)) {
        		Util.set(wareTo, "1", "correction.code");
        		Util.set(wareTo, "0", "correctionReason1.code");
        		Util.set(wareTo, "0", "correctionReason2.code");
        		Util.set(wareTo, "0", "correctionReason3.code");
        		Util.set(wareTo, "9", "correctionReason4.code");
        		Util.set(wareTo, "3", "correctionFinal.code");
        	} else if ("1".equals(uKTS)) {
        		Util.set(wareTo, "1", "correction.code");
        		Util.set(wareTo, "0", "correctionReason1.code");
        		Util.set(wareTo, "0", "correctionReason2.code");
        		Util.set(wareTo, "0", "correctionReason3.code");
        		Util.set(wareTo, "0", "correctionReason4.code");
        		Util.set(wareTo, "1", "correctionFinal.code");
        		Util.set(wareTo, "0", "costMethod.code");
        		Util.set(wareTo, null, "statisticCost");
        	}
        }
        
                
        FccpSetCostMethod.set(to);        
    }     
}
