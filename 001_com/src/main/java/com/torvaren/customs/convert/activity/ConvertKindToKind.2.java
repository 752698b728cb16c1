package com.torvaren.customs.convert.activity;

import com.torvaren.customs.condition.activity.SetCurrentExchange;
import com.torvaren.customs.condition.activity.SetDefaultCurrency;
import com.torvaren.customs.condition.activity.SetRegistrationNumber;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.configurator.Instance;

/**
 * Converts declaration data between declaration kinds, copying addresses, countries,
 * ware descriptions and preceding documents from one instance to another.
 */
public class ConvertKindToKind implements Activity {

	private Context ctx = null;

	private HttpServletRequest request = null;
	private Form user = null;

//  Заполнение полей копируемы  документов данными из шаблона 
	private void td(Instance to, Instance from) throws Exception{
        // defaultSet - устанавливаем дефолтные значения
		defaultSet(to);
        // SetSettings - получаем настройки для инициализации полей
        SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);

        // регномер
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
        SetRegistrationNumber.set(to, map);

//  заполнение адресов участников
		convertIdCardAddress(to, from, "sender", "sender");
		convertIdCardAddress(to, from, "recipient", "recipient");
		convertIdCardAddress(to, from, "payer", "carrier");
		convertIdCardAddress(to, from, "declarant", "declarant");
		

		Collection<Instance> wares = (Collection<Instance>) Util.get(from,
		"wares");
		Collection<Instance> waresTo = (Collection<Instance>) Util.get(to,
		"wares");
		Iterator<Instance> it = waresTo.iterator();
		for (Instance w : wares) {
			Instance wareTo = it.next();
			// копирование DT.description в TD.description
			String result = "";
			if (Util.get(w, "description") != null)
				result = result.concat((String) Util.get(w, "description"));

			Collection<Instance> cd = (Collection<Instance>) Util.get(w,
					"DTWareDescription");
			for (Instance descr : cd) {
				result = result.concat((String) Util.get(descr, "description"));
			}
			if (result.length() > 0)
				Util.set(wareTo, result, "description");
			wareTo.store();

			Collection<Instance> documents = (Collection<Instance>) Util.get(w,
					"DTPrecedingDocument");
			Collection<Instance> documentsTo = (Collection<Instance>) Util.get(wareTo,
					"TDPrecedingDocument");
			for (Instance documentFrom : documents) {
				// наименование предшествующего документа: код таможни, дата и номер документа
				String fulls = (String) Util.get(documentFrom, "precedingDocumentName");
				if (fulls == null || "".equals(fulls) || fulls.length() != 20) 
					continue; // если длина предшествующего документа не 20 - он некорректен
				
				try {
					// код таможни
					String customsCode = fulls.substring(0, 5);
					// дата документа в виде 311204
					String dateString = fulls.substring(6, 12); // обрезок строки с датой

					// парсим строку с датой в типизированную дату
					SimpleDateFormat parser = new SimpleDateFormat("ddMMyy");

					Date precedingDocumentDate = null;
					precedingDocumentDate = parser.parse(dateString);
					
					// номер документа
					String precedingDocumentNumber = fulls.substring(13, 20);

					// документ в TD
					Instance doc = ctx.getTypeFactory().getType("TDPrecedingDocument")
							.newInstance();
						// во все массивы TD необходимо добавлять
						// дополнительно ссылку на экземпляр товара:
						documentsTo.add(doc);
						Util.set(doc, wareTo, "ware");

					Util.set(doc, customsCode, "precedingDocumentCustomsCode.code");
					Util.set(doc, precedingDocumentDate, "precedingDocumentDate");
					Util.set(doc, precedingDocumentNumber, "precedingDocumentNumber");
					Util.set(doc, Util.get(documentFrom, "precedingDocumentWareNumber"), "precedingDocumentWareNumber");
					doc.store();
				} catch (Exception e) {}
			}

		}
	}

	private void convertIdCardAddress(
			Instance to, Instance from,
			String nameFrom, String nameTo) {
		Util.set(to, Util.get(from, nameFrom + "IdCard.postalCode"), nameTo + "IdCard.postalCode");
		Util.set(to, Util.get(from, nameFrom + "IdCard.region"), nameTo + "IdCard.region");
		Util.set(to, Util.get(from, nameFrom + "IdCard.city"), nameTo + "IdCard.city");
		Util.set(to, Util.get(from, nameFrom + "IdCard.streetHouse"), nameTo + "IdCard.streetHouse");
		
		if (Util.instanceOf(to, "TDDeclaration")) {
			// из DT - TD
			nameTo = nameTo + "OrgIdCard";
			nameFrom = nameFrom + "IdCardReg";
		} else if (Util.instanceOf(to, "DTDeclaration")) {
			// из TD - в DT
			nameFrom = nameFrom + "OrgIdCard";
			nameTo = nameTo + "IdCardReg";
		}
		
		// данные о стране
		Util.set(to, Util.get(from, nameFrom + "Country.alpha2"), nameTo + "Country.alpha2");
		Util.set(to, Util.get(from, nameFrom + "Country.short"), nameTo + "Country.short");
		Util.set(to, Util.get(from, nameFrom + "Country.code"), nameTo + "Country.code");
		
	}
	
//  Заполнение полей копируемы  документов данными из шаблона 
	private void dt(Instance to, Instance from) throws Exception{
        // defaultSet - устанавливаем дефолтные значения
		defaultSet(to);
        // SetSettings - получаем настройки для инициализации полей
        SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);

        // регномер
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
        SetRegistrationNumber.set(to, map);

        // SetCurrentExchange устанавливает курс евро на дату декларации
        Date declarationDate = (Date) Util.get(to, "declarationDate");
        SetCurrentExchange.setExchangeEUROnDeclDate(to, declarationDate);
        // если валюта не задана - устанавливаем валюту по умолчанию
        if(Util.isEmptyOrNull(to, "CustCostCurrencyCode.alpha3"))
        	SetDefaultCurrency.set(to, declarationDate);
        Util.set(to, null, "applyRateDate");
        
//  заполнение адресов участников
		convertIdCardAddress(to, from, "sender", "sender");
		convertIdCardAddress(to, from, "recipient", "recipient");
		convertIdCardAddress(to, from, "carrier", "payer");
		convertIdCardAddress(to, from, "declarant", "declarant");
		
//	В качестве декларанта в ТД[ИМ] выступает получатель
		if ("TDImEPI".equals(from.getName())) {
			convertDefendantsDeclaration(to, from, "recipient", "declarant");			
			convertDefendantsDeclaration(to, from, "recipient", "payer");
			
			Util.set(to, null,"DestinationCountry.alpha2");
			Util.set(to, null,"DestinationCountry.short");
			Util.set(to, null,"DestinationCountry.code");
		}

		
		Collection<Instance> wares = (Collection<Instance>) Util.get(from,
		"wares");
		Collection<Instance> waresTo = (Collection<Instance>) Util.get(to,
		"wares");
		Iterator<Instance> it = waresTo.iterator();
		for (Instance w : wares) {
			Instance wareTo = it.next();
			// копирование TD.decription в DT.description
			if (Util.get(w, "description") != null) {
				// копирование TD.decription в DT.description
				String desc = (String) Util.get(w, "description");
	       	     // в dt.description содержится и DT.DTWareDescription
	     	    // это нужно учесть
				if (desc.length() > 233) {
					
					desc = desc.substring(233);
					
					Collection<Instance> descTo = (Collection<Instance>) Util.get(wareTo, "DTWareDescription");
					
        		    // остаток разбиваем на части по 250 символов
                	Instance d;
                	Short sortIndex = 1;
            	    while (desc.length() > 250) {
            	    	d = ctx.getTypeFactory().getType("DTWareDescription").newInstance();
                    	Util.set(d, desc.substring(0, 250), "description");
                    	Util.set(d, sortIndex, "sortIndex");
                    	descTo.add(d);
                    	d.store();
                    	sortIndex++; 
            	 	   	desc = desc.substring(250);
            		}
            	    d = ctx.getTypeFactory().getType("DTWareDescription").newInstance();
                	Util.set(d, desc, "description");
                	Util.set(d, sortIndex, "sortIndex");
                	descTo.add(d);
                	d.store();
				}
			}
		}
	}
}
