package com.torvaren.customs.convert.activity;
import com.torvaren.customs.condition.activity.SetDefaultCurrency;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.condition.activity.SetUniqueKey;
import com.torvaren.customs.condition.activity.SetUserID;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.AscInstanceComparator;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import org.configurator.Instance;
import org.configurator.type.PredictableType;

public class ConvertKindToKind implements Activity {

	private Context ctx = null;

	private HttpServletRequest request = null;

	private Form user = null;

	private void dts2(Instance in_dts2, Instance in_basis, String rule, String idxList) throws Exception {

		// Установка uniqueKey
		SetUniqueKey.set(in_dts2);
		// установка userId
		SetUserID.set(in_dts2, this.user.getInstance());		
		// установка settings
		SetSettings.set(ctx.getTypeFactory(), user.getInstance(),  request);
		
		//Установка currencyDate
		Util.set(in_dts2, Util.getCurrentDate(), "CurrencyDate");
		
		//Установка Даты валюты по умолчанию
		Date currencyDate = CurrencyUtil.getDefaultCurrencyDate(in_basis);
		Util.set(in_dts2, currencyDate, "declarationDate");
		
		//Установка валюты по умолчанию
		if (Util.isEmptyOrNull(in_dts2, "CurrencyCode.alpha3")) {			
			SetDefaultCurrency.set(in_dts2, currencyDate);
		}

		// условия поставки
		if (Util.isAvailable(in_dts2.getType(), "deliveryTerms") && Util.get(in_basis, "deliveryTerms.code") != null) {
			@SuppressWarnings("unchecked")
			Collection<Instance> deliveryTerms = (Collection<Instance>) Util.get(in_dts2, "deliveryTerms");
			PredictableType ctDeliveryTerms = (PredictableType) Util.getAttributeType(in_dts2.getType(), "deliveryTerms");
			Instance in = ctDeliveryTerms.newInstance();
			Short sortIndex = 1;
			Util.set(in, Util.get(in_basis, "deliveryTerms.code"), "deliveryTerms.code");
			Util.set(in, Util.get(in_basis, "deliveryPlace"), "DeliveryPlace");
			Util.set(in, sortIndex, "sortIndex");
			deliveryTerms.add(in);
		}
		
		// Сведения о физ.лице, заполнившем ДТ - вставляем сведения о физ.лице, заполнившем ДТС-2
		Util.set(in_dts2, Util.get(in_basis, "fillerIdentityCardCountry.code"), "fillerIdentityCardCountry.code");
		Util.set(in_dts2, Util.get(in_basis, "fillerIdentityCardCountry.alpha2"), "fillerIdentityCardCountry.alpha2");
		Util.set(in_dts2, Util.get(in_basis, "fillerIdentityCardCountry.short"), "fillerIdentityCardCountry.short");
		
		// вставка получателя и отправителя из декларанта или декларант и получатель (отправитель) - по признаку равенства полей
		if ("\u0418\u041c".equals(Util.get(in_basis, "customsProcedure"))) {
			if (Util.get(in_basis, "recipientDeclarantEqualFlag") != null
					&& Util.get(in_basis, "payerDeclarantEqualFlag") != null) {
				if ((boolean) Util.get(in_basis, "recipientDeclarantEqualFlag")
						&& (boolean) Util.get(in_basis, "payerDeclarantEqualFlag")) {
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.code"), "recipientOrgRegCountryCode.code");
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.alpha2"), "recipientOrgRegCountryCode.alpha2");
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.short"), "recipientOrgRegCountryCode.short");
					// адрес декларанта
					Util.set(in_dts2, Util.get(in_basis, "declarant.code"), "recipient.code");
					Util.set(in_dts2, Util.get(in_basis, "declarant.name"), "recipient.name");
					Util.set(in_dts2, Util.get(in_basis, "declarant.postalCode"), "recipient.postalCode");
					Util.set(in_dts2, Util.get(in_basis, "declarant.region"), "recipient.region");
					Util.set(in_dts2, Util.get(in_basis, "declarant.city"), "recipient.city");
					Util.set(in_dts2, Util.get(in_basis, "declarant.streetHouse"), "recipient.streetHouse");
					Util.set(in_dts2, Util.get(in_basis, "declarant.house"), "recipient.house");
					Util.set(in_dts2, Util.get(in_basis, "declarant.room"), "recipient.room");
				} else {
					convertDefendantsDeclarationFromDT(in_dts2, in_basis, "recipient", "recipient");
				}
			} else {
				convertDefendantsDeclarationFromDT(in_dts2, in_basis, "recipient", "recipient");
			}
		} else {
			convertDefendantsDeclarationFromDT(in_dts2, in_basis, "recipient", "recipient");
		}

		
		if ("\u042d\u041a".equals(Util.get(in_basis, "customsProcedure"))) {
			if(Util.get(in_basis, "senderDeclarantEqualFlag") != null
					&& Util.get(in_basis, "payerDeclarantEqualFlag") != null) {
				if((boolean) Util.get(in_basis, "senderDeclarantEqualFlag")
						&& (boolean) Util.get(in_basis, "payerDeclarantEqualFlag")){
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.code"), "senderOrgRegCountryCode.code");
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.alpha2"), "senderOrgRegCountryCode.alpha2");
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.short"), "senderOrgRegCountryCode.short");
					// адрес декларанта
					Util.set(in_dts2, Util.get(in_basis, "declarant.code"), "sender.code");
					Util.set(in_dts2, Util.get(in_basis, "declarant.name"), "sender.name");
					Util.set(in_dts2, Util.get(in_basis, "declarant.postalCode"), "sender.postalCode");
					Util.set(in_dts2, Util.get(in_basis, "declarant.region"), "sender.region");
					Util.set(in_dts2, Util.get(in_basis, "declarant.city"), "sender.city");
					Util.set(in_dts2, Util.get(in_basis, "declarant.streetHouse"), "sender.streetHouse");
					Util.set(in_dts2, Util.get(in_basis, "declarant.house"), "sender.house");
					Util.set(in_dts2, Util.get(in_basis, "declarant.room"), "sender.room");
				} else {
					convertDefendantsDeclarationFromDT(in_dts2, in_basis, "sender", "sender");
				}
			} else {
				convertDefendantsDeclarationFromDT(in_dts2, in_basis, "sender", "sender");
			}
		} else {
			convertDefendantsDeclarationFromDT(in_dts2, in_basis, "sender", "sender");
		}
		
		convertDefendantsDeclarationFromDT(in_dts2, in_basis, "declarant", "declarant");

		// собираем из декларации документы товаров и вписываем их в Основные и Дополнительные счета
		Collection<Instance> colSrc = (Collection<Instance>) Util.get(in_basis, "wares");
		
		PredictableType ctInvoiceDocuments = (PredictableType) Util.getAttributeType(in_dts2.getType(), "invoiceDocuments");
		PredictableType ctInvoiceDocuments2 = (PredictableType) Util.getAttributeType(in_dts2.getType(), "invoiceDocuments2");
		Collection<Instance> colDocumentsInvoice = (Collection<Instance>)Util.get(in_dts2, "invoiceDocuments");
		Collection<Instance> colDocumentsInvoice2 = (Collection<Instance>)Util.get(in_dts2, "invoiceDocuments2");
		List<String> listInvoice = new LinkedList<String>();
		List<String> listInvoice2 = new LinkedList<String>();
		for(Instance wares : colSrc) {
			Collection<Instance> colDocuments = (Collection<Instance>) Util.get(wares, "DTPresentedDocument");
			for(Instance documents : colDocuments) {
				String prDocumentModeCode = (String) Util.get(documents, "PrDocumentModeCode.code");
				if (prDocumentModeCode == null) {
					continue;
				}				
				String key = prDocumentModeCode + (String) Util.get(documents, "prDocumentNumber");
				Date prDocumentDate = (Date) Util.get(documents, "prDocumentDate");
				if (prDocumentDate != null) {
					key += prDocumentDate.toString();
				}				
				if ("03011,03012,04021".contains(prDocumentModeCode) && !listInvoice.contains(key)) {
					listInvoice.add(key);
					Instance doc = ctInvoiceDocuments.newInstance();
					Util.set(doc, prDocumentModeCode, "PrDocumentModeCode.code");
					Util.set(doc, Util.get(documents,"prDocumentNumber"), "PrDocumentNumber");
					Util.set(doc, Util.get(documents,"prDocumentDate"), "PrDocumentDate");
					colDocumentsInvoice.add(doc);
				}
				if ("09017".contains(prDocumentModeCode) && !listInvoice2.contains(key)) {
					listInvoice2.add(key);
					Instance doc = ctInvoiceDocuments2.newInstance();
					Util.set(doc, prDocumentModeCode, "PrDocumentModeCode.code");
					Util.set(doc, Util.get(documents,"prDocumentNumber"), "PrDocumentNumber");
					Util.set(doc, Util.get(documents,"prDocumentDate"), "PrDocumentDate");
					colDocumentsInvoice2.add(doc);
				}				
			}
		}
		String[] sortField = {"PrDocumentModeCode.code", "prDocumentNumber"};
		Comparator comparator = new AscInstanceComparator(sortField);
		List listInvoiceDocuments = new ArrayList(colDocumentsInvoice);
        Collections.sort(listInvoiceDocuments, comparator);        
        colDocumentsInvoice.clear();
        colDocumentsInvoice.addAll(listInvoiceDocuments);        	  
		short cntSortIndex = 0;
		for(Instance documentsInvoice : colDocumentsInvoice) {
			Util.set(documentsInvoice, new Short(++cntSortIndex), "sortIndex");
		}

		List listInvoiceDocuments2 = new ArrayList(colDocumentsInvoice2);
        Collections.sort(listInvoiceDocuments2, comparator);        
        colDocumentsInvoice2.clear();
        colDocumentsInvoice2.addAll(listInvoiceDocuments2);        	  
		cntSortIndex = 0;
		for(Instance documentsInvoice : colDocumentsInvoice2) {
			Util.set(documentsInvoice, new Short(++cntSortIndex), "sortIndex");
		}

		// вставляем сведения о физ.лице, заполнившем ДТС-2
				String fillerIdentityCardCode = (String) Util.get(in_basis, "fillerIdentityCard.code");
				if (fillerIdentityCardCode != null) {
					Util.set(in_dts2, fillerIdentityCardCode, "fillerIdentityCard.code");
					Util.set(in_dts2, setFillerIdentyCardCode(ctx, fillerIdentityCardCode), "fillerIdentityCard.name");
				}
				Util.set(in_dts2, Util.get(in_basis, "filler.number"), "filler.number");
		
		
		// курсы валют
		BigDecimal currencyRate = Util.getBigDecimal(in_basis, "currencyExchange.currency");
		BigDecimal currencyRatio = Util.getBigDecimal(in_basis, "currencyRatio");
		String currencyCode = (String) Util.get(in_basis, "currency.code");
		BigDecimal currencyRateUSD = Util.getBigDecimal(in_basis, "currencyExchangeUSD.currency");

		List<String> listIdx = parseRange(idxList);
		Set<Short> setIdx = collect(listIdx);
		Collection<Instance> colIn = (Collection<Instance>) Util.get(in_basis, "wares");
		Collection<Instance> colOut = (Collection<Instance>) Util.get(in_dts2, "wares");
		Iterator<Instance> iterOut = colOut.iterator();
		// Цикл по товарам в исходном объекте
		for (Instance inst : colIn) {
			// Если товар в исходном объекте не выбран - пропускаем
			if (!setIdx.contains(Util.get(inst, "wareIndex"))) {
				continue;
			}
						
			// Перейти к следующему товару в ДТС2
			Instance inst_out = iterOut.next();
			
			// Инвойсная цена
			BigDecimal iPrice = Util.getBigDecimal(inst, "invoiceCost");
			// Таможенная стоимость
			BigDecimal cPrice = Util.getBigDecimal(inst, "customCost");
			
			if (!MathUtil.isNullOrZero(currencyRate) && !MathUtil.isNullOrZero(currencyRatio)) {
				BigDecimal contractCost;
				if("6".equals(rule)) {
					// Сумма 13 гр. выбранных товаров = Таможенная стоимость * «Курс валют к (АНУ/1ДТ)»/курс выбранной валюты
					contractCost = cPrice.multiply(currencyRatio).divide(currencyRate, CurrencyUtil.getCurrencyScale(currencyCode), BigDecimal.ROUND_HALF_UP);
					// «Инвойсная (контрактная) цена» = Сумма 13 гр. выбранных товаров
					Util.set(inst_out, contractCost.doubleValue(), "invoiceCost");

					// графа 13
					Util.set(inst_out, cPrice.doubleValue(), "contractCost");
					// Общая сумма, определ. на основе контрактной цены
					Util.set(inst_out, cPrice.doubleValue(), "totalRubCost");
					// графа 14
					Util.set(inst_out, null, "transportationCost");
					// графа 15
					Util.set(inst_out, null, "insuranceCost");
					// графа 16
					Util.set(inst_out, null, "shipmentCost");
					// Таможенная стоимость в руб
					Util.set(inst_out, cPrice.doubleValue(), "customsRubCost");
									
					//Таможенная стоимость в вал
					if (!MathUtil.isNullOrZero(currencyRateUSD)) {
						// Таможенная стоимость в валюте = Таможенная стоимость в руб/курс валюты для 18 гр
						contractCost = cPrice.divide(currencyRateUSD, 2, BigDecimal.ROUND_HALF_UP);
						Util.set(inst_out, contractCost.doubleValue(), "customsContractCost");
					}
				} else {
					
					// Сумма 13 гр. выбранных товаров = «Инвойсная (контрактная) цена» * курс выбранной валюты/ «Курс валют АНУ», 
					contractCost = iPrice.multiply(currencyRate).divide(currencyRatio, CurrencyUtil.getDefaultCurrencyScale(in_basis), BigDecimal.ROUND_HALF_UP);
					// графа 13
					Util.set(inst_out, contractCost.doubleValue(), "contractCost");
					// Общая сумма, определ. на основе контрактной цены
					Util.set(inst_out, contractCost.doubleValue(), "totalRubCost");

					// Затраты на перевозку
					BigDecimal g14 = Util.getBigDecimal(inst_out, "transportationCost");
					// Затраты на страхование
					BigDecimal g15 = Util.getBigDecimal(inst_out, "insuranceCost");
					// Затраты на погрузку и выгрузку
					BigDecimal g16 = Util.getBigDecimal(inst_out, "shipmentCost");
					// Сумма затрат гр.14 - 16
					BigDecimal totalBCost = g14.add(g15).add(g16);
					Util.set(inst_out, totalBCost.doubleValue(), "totalBCost");
					// Таможенная стоимость в руб = Общая сумма, определ. на основе контрактной цены + затраты гр.14 - 16
					BigDecimal rubResult=contractCost.add(totalBCost);
					Util.set(inst_out, rubResult.doubleValue(), "customsRubCost");
					//Таможенная стоимость в вал
					if (!MathUtil.isNullOrZero(currencyRateUSD)) {
						BigDecimal contractCost1 = rubResult.divide(currencyRateUSD, 2, BigDecimal.ROUND_HALF_UP);
						Util.set(inst_out, contractCost1.doubleValue(), "customsContractCost");
					}
				}
							
				//Таможенная стоимость в руб по 5 разделу = графа 14 + графа 15 + графа 16
				BigDecimal m5g14 = Util.getBigDecimal(inst_out, "m5g14");
				BigDecimal m5g15 = Util.getBigDecimal(inst_out, "m5g15");
				BigDecimal m5g16 = Util.getBigDecimal(inst_out, "m5g16");
				BigDecimal m5customsRubCost = m5g14.add(m5g15).add(m5g16);
				Util.set(inst_out, m5customsRubCost.doubleValue(), "m5customsRubCost");
				//Таможенная стоимость в вал по 5 разделу
				if (!MathUtil.isNullOrZero(currencyRateUSD)) {
					BigDecimal m5customsContractCost = m5customsRubCost.divide(currencyRateUSD, 2, BigDecimal.ROUND_HALF_UP);
					Util.set(inst_out, m5customsContractCost.doubleValue(), "m5customsContractCost");
				}
			}

			// скорректированная таможенная стоимость по 2 разделу
			if(isFill(inst)){
				String nameUnit = findSameUnit(inst);
				Double fUnit = (Double) Util.get(inst, nameUnit);
				
				// Если количество в доп. единицах измерения заполнено и не равно нулю
				if (fUnit != null && !new Double(0d).equals(fUnit)) {
					// Скорректированная исчисленная величина таможенной стоимости = КорекТаможСтоимости * КорКурсВалюты
					BigDecimal g11 = new BigDecimal(((Double) Util.get(inst, "corAssessedCost.cost"))
							* ((Double) Util.get(inst, "corCurrencyExchange.currency"))).setScale(CurrencyUtil.getDefaultCurrencyScale(in_basis), BigDecimal.ROUND_HALF_UP);
					Util.set(inst_out, g11.doubleValue(), "m2g11");
					
					if (!fUnit.equals(Util.get(inst, "corAssessedQuantity"))) {
						Util.set(inst_out, Util.get(inst, "corAssessedQuantity"), "m2g17a");
						Util.set(inst_out, fUnit, "m2g17b");
						
						Util.set(inst_out, Util.get(inst, "corUnit.code"), "m2g17aUnit.code");
						Util.set(inst_out, Util.get(inst, "corUnit.short"), "m2g17aUnit.short");
						
						// если не найдена единица измерения для количества товара в доп.единицах изм - ничего не заполняем
						if (!"".equals(findUnit(nameUnit))) {
							// если в доп.единице измерения поле "net" (объем или масса нетто) - "кг" заполняется всегда
							if ("net".equals(findUnit(nameUnit))) {
								Util.set(inst_out, "166", "m2g17bUnit.code");
								Util.set(inst_out, "КГ", "m2g17bUnit.short");
							} else {
								Util.set(inst_out, Util.get(inst, findUnit(nameUnit) + ".code"), "m2g17bUnit.code");
								Util.set(inst_out, Util.get(inst, findUnit(nameUnit) + ".short"), "m2g17bUnit.short");
							}
						}
					}
					
					// Сумма исчисленных сборов за таможенное оформление
					BigDecimal g13 = BigDecimal.ZERO;
					String[] fields13 = {"m2g12a", "m2g12b", "m2g12v", "m2g12g", "m2g12d"};
					g13 = sumProperties(fields13, inst_out);
					
					// Сумма исчисленных таможенных пошлин, налогов, специальных, антидемпинговых, компенсационных пошлин, пеней
					BigDecimal g15 = BigDecimal.ZERO;
					String[] fields = {"m2g14a", "m2g14b", "m2g14v", "m2g14g", "m2g14d"};
					g15 = sumProperties(fields, inst_out);
					
					if (g13 != null) {
						g11 = g11.subtract(g13);
					}
					if (g15 != null) {
						g11 = g11.add(g15);
					}				
					// Общая сумма, подлежащая уплате в рублях = Скорректированная исчисленная величина таможенной стоимости + Сумма исчисленных таможенных пошлин, налогов, специальных, антидемпинговых, компенсационных пошлин, пеней - Сумма исчисленных сборов за таможенное оформление
					Util.set(inst_out, g11.doubleValue(), "m2g16");
					
					if (Util.get(inst_out, "m2g17a") != null && !new Double(0d).equals(Util.get(inst_out, "m2g17a")) &&
						Util.get(inst_out, "m2g17b") != null && !new Double(0d).equals(Util.get(inst_out, "m2g17b")) && Util.get(inst_out, "m2g16") != null) {
						// Таможенная стоимость в рублях = графа 16 * графа 17b / графа 17a
						BigDecimal m2customsRubCost = new BigDecimal(((Double) Util.get(inst_out, "m2g16")) * ((Double) Util.get(inst_out, "m2g17b")) /
								((Double) Util.get(inst_out, "m2g17a"))).setScale(CurrencyUtil.getDefaultCurrencyScale(in_basis), BigDecimal.ROUND_HALF_UP);
						Util.set(inst_out, m2customsRubCost.doubleValue(), "m2customsRubCost");
					} else {
						if(Util.get(inst_out, "m2g17a") == null && Util.get(inst_out, "m2g17b") == null && Util.get(inst_out, "m2g16") != null) {
							// Таможенная стоимость в рублях = графа 16 (если данные по графам 17a и 17b отсутствуют)
							Util.set(inst_out, Util.get(inst_out, "m2g16"), "m2customsRubCost");
						}
					}
					
					if (Util.get(in_dts2, "currencyExchangeUSD.currency") != null && !"".equals(Util.get(in_dts2, "currencyExchangeUSD.currency")) &&
							Util.get(inst_out, "m2customsRubCost") != null && !"".equals(Util.get(inst_out, "m2customsRubCost"))) {
						// Таможенная стоимость в валюте = Таможенная стоимость в рублях / Курс валюты для гр.18
						BigDecimal m2customsContrCost = new BigDecimal(((Double) Util.get(inst_out, "m2customsRubCost")) /
								((Double) Util.get(in_dts2, "currencyExchangeUSD.currency"))).setScale(2, BigDecimal.ROUND_HALF_UP);
						Util.set(inst_out, m2customsContrCost.doubleValue(), "m2customsContractCost");
					}					
				}
			}
		}

		// определение таможни доставки по выбранным товарам
		defineDeliveryCustoms(in_dts2, in_basis, idxList);
		
		// контакты лица, заполнившего декларацию
		convertContactList(in_basis, in_dts2, "filler", "DTContactList", "Dts2ContactList");
	}

}
