package com.torvaren.customs.convert.activity;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import org.configurator.Instance;

public class ConvertKindToKind implements Activity {
	
	private Context ctx = null;
	
	
	/**
	 * Преобразование ТД в ЖД декларацию
	 */
	private void epiRwFromTd(Instance to, Instance from, List<Instance> waresFrom) {
		
		//Номер выходящей декларации
		Util.set(to, Util.get(from, "outNumber"), "outNumber");
		
		//Дата таможенной декларации
		Util.set(to, Util.getCurrentDate(), "declarationDate");
		
		//Признак того, что декларация подписана должностным лицом уполномоченного экономического оператора-резидента(ОО)
		Util.set(to, "ОО", "electronicDocSign");
		
		//***Декларант***
		//Наименование декларанта
		Util.set(to, "ОРГАНИЗАЦИЯ \"ОБРАЗЕЦ\"", "declarant.name");
		//УНП декларанта
		Util.set(to, "190000000", "declarant.code");
		//Код страны по классификатору стран мира шаблон A
		Util.set(to, "BY", "declarantCountry.alpha2");
		//Код страны по классификатору стран мира шаблон N
		Util.set(to, "112", "declarantCountry.code");
		//Наименование страны по классификатору стран мира
		Util.set(to, "БЕЛАРУСЬ", "declarantCountry.short");
		//Город
		Util.set(to, "МИНСК", "declarant.city");
		//Улица и здание
		Util.set(to, "УЛ. ПРИМЕРНАЯ", "declarant.streetHouse");
		//Дом
		Util.set(to, "1", "declarant.house");
		
		//***Юридическое лицо, выполняющее функции таможенного представителя***
		//Номер лицензии
		Util.set(to, "ТА-0000/0000000", "customAgent.licenseNumber");
		//УНП таможенного представителя
		Util.set(to, "190000000", "customAgent.uniqueCode");
		
		//Признак контейнера
		Util.set(to, Util.get(from, "containerIndicator"), "containerIndicator");
		//Вид транспорта
		Util.set(to, Util.get(from, "BorderTransport.code"), "transportKind.code");
		
		//Транспортные средства ТД на границе
		Collection<Instance> transportFrom = Util.getCollection(from, "TDBorderTransportMeans");
		if (transportFrom != null && !transportFrom.isEmpty()) {
			
			Collection<Instance> mainTransport = Util.getCollection(to, "transportDetails");
			for(Instance transport : transportFrom) {
				
				Instance transportTo = ctx.getTypeFactory().getType("EpiRailwayTransportMainDetails").newInstance();
				//Идентификатор транспортного средства
				Util.set(transportTo, Util.get(transport, "transportRecord.transportIdentifier"), "transportDetails.transportIdentifier");
				//Гос. принадлежность
				convertCountry(transport, transportTo, "transportMeansNationality", "transportNationality");
				//Тип транспортного средства
				Util.set(transportTo, Util.get(transport, "TypeTransportCode.code"), "transportType.code");
				//Порядковый номер
				Util.set(transportTo, Util.get(transport, "sortIndex"), "sortIndex");
				mainTransport.add(transportTo);
			}
		}
		
		//Прочие транспортные средства ТД, нумеруются вслед за уже добавленными
		Collection<Instance> daTransportFrom = Util.getCollection(from, "TDDATransportMeans");
		if (daTransportFrom != null && !daTransportFrom.isEmpty()) {
			
			Collection<Instance> mainTransport = Util.getCollection(to, "transportDetails");
			for(Instance transport : daTransportFrom) {
				
				Instance transportTo = ctx.getTypeFactory().getType("EpiRailwayTransportMainDetails").newInstance();
				//Идентификатор транспортного средства
				Util.set(transportTo, Util.get(transport, "transportRecord.transportIdentifier"), "transportDetails.transportIdentifier");
				//Гос. принадлежность
				convertCountry(transport, transportTo, "transportMeansNationality", "transportNationality");
				//Тип транспортного средства
				Util.set(transportTo, Util.get(transport, "TypeTransportCode.code"), "transportType.code");
				//Порядковый номер
				Util.set(transportTo, (short)(mainTransport.size()+1), "sortIndex");
				mainTransport.add(transportTo);
			}
		}
		//Партия товаров
		
		Collection<Instance> wareConsignments = Util.getCollection(to, "wareConsignment");
		Instance wareConsignment = ctx.getTypeFactory().getType("EpiRailwayWareConsignment").newInstance();
		Util.set(wareConsignment, (short)1, "sortIndex");
		
		
		if (waresFrom != null && !waresFrom.isEmpty()) {
			
			//Транспортный документ берётся из первого представленного документа первого товара
			Instance firstWare = waresFrom.iterator().next();
			Collection<Instance> docs = Util.getCollection(firstWare, "TDPresentedDocument");
			if ( docs != null && !docs.isEmpty() ) {
				
				Instance firstDoc = docs.iterator().next();
				//Код вида документа
				Util.set(wareConsignment, Util.get(firstDoc, "PrDocumentModeCode.code"), "transportDocument.code");
				//Регистрационный номер таможенного документа
				Util.set(wareConsignment, Util.get(firstDoc, "prDocumentNumber"), "customDocRegNumber");
				//Дата документа
				Util.set(wareConsignment, Util.get(firstDoc, "prDocumentDate"), "transportDocumentDate");
			}
			
			
			//Количество товаров
			Util.set(wareConsignment, waresFrom.size(), "goodsQuantity");
		
		
			Collection<Instance> waresToFromDecl = Util.getCollection(to, "wares");
			Collection<Instance> waresToFromWareConsignment = Util.getCollection(wareConsignment, "wares");
			
			BigDecimal sumGrossWeight = new BigDecimal(0);
			Short wareIndex = 1;
			for(Instance wareFrom : waresFrom) {
				
				Double val = (Double)Util.get(wareFrom, "grossWeight");
				if ( val != null )
					sumGrossWeight = sumGrossWeight.add(new BigDecimal("" + val));
			
			
				Instance wareTo = ctx.getTypeFactory().getType("EpiRailwayWare").newInstance();
				//Порядковый номер
				Util.set(wareTo, wareIndex++, "wareIndex");
				//Код(номер) товара
				Util.set(wareTo, Util.get(wareFrom, "nomenclature.code"), "nomenclature.code");
				//Признак товаров военного назначения
				Util.set(wareTo, Util.get(wareFrom, "isMilitaryProducts"), "isMilitaryProducts");
				
				 //Описание товара, длинное описание делится на части по 250 символов
				Short sortIndex = 1;
				String descriptionFrom = (String)Util.get(wareFrom, "description");
				
				if (descriptionFrom != null) {
					
					if ( descriptionFrom.length() > 250 ) {
						
						Util.set(wareTo, descriptionFrom.substring(0, 250), "description");
						
						Collection<Instance> wareDescriptions = Util.getCollection(wareTo, "descriptions");
						descriptionFrom = descriptionFrom.substring(250);
						
						while ( descriptionFrom.length() > 250 ) {
							
							Instance d = ctx.getTypeFactory().getType("EpiWareDescription").newInstance();
							Util.set(d, descriptionFrom.substring(0, 250), "description");
							Util.set(d, sortIndex++, "sortIndex");
							wareDescriptions.add(d);
							descriptionFrom = descriptionFrom.substring(250);
						}
						Instance d = ctx.getTypeFactory().getType("EpiWareDescription").newInstance();
						Util.set(d, descriptionFrom.substring(0, descriptionFrom.length()), "description");
						Util.set(d, sortIndex++, "sortIndex");
						wareDescriptions.add(d);
					
					}
					else 
						Util.set(wareTo, descriptionFrom, "description");	
				}
				
				//Количество мест
				Util.set(wareTo, Util.get(wareFrom, "pakageQuantity"), "placeQuantity");
				//Код вида упаковки места
				Util.set(wareTo, Util.get(wareFrom, "pakageCode.code"), "pakageCode.code");
				//Количество товара в дополнительной единице измерения
				Util.set(wareTo, Util.get(wareFrom, "unitAmount"), "unitAmount");
				//Код единицы измерения товаров
				Util.set(wareTo, Util.get(wareFrom, "unitAdd.code"), "unitAdd.code");
				//Краткое наименование единицы измерения
				Util.set(wareTo, Util.get(wareFrom, "unitAdd.short"), "unitAdd.short");
				//Вес брутто
				Util.set(wareTo, Util.get(wareFrom, "grossWeight"), "grossWeight");
				//фактурная стоимость. 
				Util.set(wareTo, Util.get(wareFrom, "invoiceCost"), "invoiceCost");
				//Код валюты фактурной стоимости
				Util.set(wareTo, Util.get(wareFrom, "currencyCode.code"), "currencyCode.code");
				//Код валюты фактурной стоимости в альфа-3
				Util.set(wareTo, Util.get(wareFrom, "currencyCode.alpha3"), "currencyCode.alpha3");
				//Код валюты контракта в альфа-3
				Util.set(wareTo, Util.get(wareFrom, "contractCurrency.alpha3"), "contractCurrency.alpha3");
				//Стоимость контракта
				Util.set(wareTo, Util.get(wareFrom, "contractSum"), "contractSum");
				
				//Предшествующие документы
				Collection<Instance> precedingDocumentsFrom = Util.getCollection(wareFrom, "TDPrecedingDocument");
				if (precedingDocumentsFrom != null) {
					
					Collection<Instance> precedingDocumentsTo = Util.getCollection(wareTo, "precedingDocuments");
					
					for(Instance docFrom : precedingDocumentsFrom) {
						
						Instance docTo = ctx.getTypeFactory().getType("EpiPrecedingDocuments").newInstance();
						Util.set(docTo, Util.get(docFrom, "sortIndex"), "sortIndex");
						Util.set(docTo, Util.get(docFrom, "precedingDocumentNumber"), "precedingDocumentNumber");
						Util.set(docTo, Util.get(docFrom, "precedingDocumentDate"), "precedingDocumentDate");
						precedingDocumentsTo.add(docTo);
					}
				}
				
				//Представляемые документы
				Collection<Instance> presentedDocumentsFrom = Util.getCollection(wareFrom, "TDPresentedDocument");
				if (presentedDocumentsFrom != null) {
					
					Collection<Instance> presentedDocumentsTo = Util.getCollection(wareTo, "additionalDocuments");
					
					for(Instance docFrom : presentedDocumentsFrom) {
						
						Instance docTo = ctx.getTypeFactory().getType("EpiAdditionalDocuments").newInstance();
						Util.set(docTo, Util.get(docFrom, "sortIndex"), "sortIndex");
						Util.set(docTo, Util.get(docFrom, "PrDocumentModeCode.code"), "PrDocumentModeCode.code");
						Util.set(docTo, Util.get(docFrom, "prDocumentNumber"), "prDocumentNumber");
						Util.set(docTo, Util.get(docFrom, "prDocumentDate"), "prDocumentDate");
						presentedDocumentsTo.add(docTo);
					}
				}
				
				//Контейнеры
				Collection<Instance> containersFrom = Util.getCollection(wareFrom, "TDContainerNumber");
				if (containersFrom != null) {
					
					Collection<Instance> containersTo = Util.getCollection(wareTo, "containers");
					
					for(Instance containerFrom : containersFrom) {
						
						Instance containerTo = ctx.getTypeFactory().getType("EpiWareContainer").newInstance();
						Util.set(containerTo, Util.get(containerFrom, "sortIndex"), "sortIndex");
						Util.set(containerTo, Util.get(containerFrom, "containerIdentificaror"), "containerIdentificaror");
						containersTo.add(containerTo);
					}
				}
				
				waresToFromWareConsignment.add(wareTo);
				waresToFromDecl.add(wareTo);
			}
			
			if (sumGrossWeight.compareTo(BigDecimal.ZERO) > 0)
				//Общий вес товаров
				Util.set(wareConsignment, sumGrossWeight.doubleValue(), "grossWeight");
		}
		
		
		//Вид таможенной декларации
		Util.set(wareConsignment, "ТТ", "declarationKindCode");
	
		//Признак характеристики товара
		Util.set(wareConsignment, Util.get(from, "customsModeCodeMPO"), "goodsFeatureCode");
		
		//Код возможной процедуры транзита
		String transitDirectionCode = (String)Util.get(from, "TransitDirectionCode");
		if (!"ЭК".equals(transitDirectionCode))
			Util.set(wareConsignment, transitDirectionCode, "procedureCode");
		Util.set(wareConsignment, Util.get(from, "placeCount"), "placeQuantity");
		
		convertCountry(from, wareConsignment, "DispatchCountry", "departureCountry");
		convertCountry(from, wareConsignment, "DestinationCountry", "destinationCountry");
		
		//Общая стоимость товаров
		Util.set(wareConsignment, Util.get(from, "totalCost"), "totalCost");
		
		//Код валюты в альфа-3
		Util.set(wareConsignment, Util.get(from, "currency.alpha3"), "currency.alpha3");
		//Код валюты
		Util.set(wareConsignment, Util.get(from, "currency.code"), "currency.code");
		
		//Отправитель
		setAddress(wareConsignment, from, "sender", "sender");
		
		if ( !Util.instanceOf(from, "TDCommonTransit") && !Util.instanceOf(from, "TDCommonImport") )
			Util.set(wareConsignment, Util.get(from, "sender.code"), "sender.uniqueNumber");
		else
			Util.set(wareConsignment, Util.get(from, "sender.uniqueNumber"), "sender.uniqueNumber");
		
		Util.set(wareConsignment, Util.get(from, "sender.name"), "sender.name");
		convertCountry(from, wareConsignment, "senderOrgRegCountryCode", "senderCountry");
		
		//Получатель
		setAddress(wareConsignment, from, "recipient", "recipient");
		if ( Util.instanceOf(from, "TDCommonImport") )
			Util.set(wareConsignment, Util.get(from, "recipient.code"), "recipient.code");
		else
			Util.set(wareConsignment, Util.get(from, "recipient.uniqueNumber"), "recipientForeign.uniqueNumber");
				
		Util.set(wareConsignment, Util.get(from, "recipient.name"), "recipient.name");
		convertCountry(from, wareConsignment, "recipientOrgRegCountryCode", "recipientCountry");
		
		//Признак совпадения транспорта транзита
		Util.set(wareConsignment, true, "transitTransportEqualIndicator");

		//Таможенный орган завершения таможенных процедур транзита
		Util.set(wareConsignment, Util.get(from, "deliveryCustomsOffice.code"), "customOffice.code");
		Util.set(wareConsignment, Util.get(from, "deliveryCustomsOffice.name"), "customOffice.name");
		
		//Номер таможенной зоны
		Util.set(wareConsignment, Util.get(from, "deliveryNumberCustomsZone"), "customControlZone");
		
		//Количество документов к декларации
		if ( Util.get(from, "specificationCount") != null)
			Util.set(wareConsignment, ((Short)Util.get(from, "specificationCount")).intValue(), "documentsQuantity");
		//Количество листов в документах
		if ( Util.get(from, "specListCount") != null)
			Util.set(wareConsignment, ((Short)Util.get(from, "specListCount")).intValue(), "documentPageQuantity");
		
		//Страна
		convertCountry(from, wareConsignment, "deliveryOperatorCountry","subjectCountry");
		//Наименование области
		Util.set(wareConsignment, Util.get(from, "deliveryOperatorRegion"), "subjectRegion");
		//Наименование города
		Util.set(wareConsignment, Util.get(from, "deliveryOperatorCity"), "subjectCity");
		//Наименование улицы
		Util.set(wareConsignment, Util.get(from, "deliveryOperatorStreetHouse"), "subjectStreet");
		//Дом
		Util.set(wareConsignment, Util.get(from, "deliveryOperatorHouse"), "subjectHouse");
		//Номер офиса
		Util.set(wareConsignment, Util.get(from, "deliveryOperatorRoom"), "subjectRoom");
		
		//Перегрузки
		Collection<Instance> reloadsFrom = Util.getCollection(from, "TDReloadTransport");
		if (reloadsFrom != null && !reloadsFrom.isEmpty()) {
			
			Collection<Instance> cargoTo = Util.getCollection(wareConsignment, "cargoOperation");
			
			for(Instance reload : reloadsFrom) {
				
				Instance cargo = ctx.getTypeFactory().getType("EpiRailwayCargoOperation").newInstance();
				//Порядковый номер
				Util.set(cargo, Util.get(reload, "sortIndex"), "sortIndex");
				//Признак контейнера
				Util.set(cargo, Util.get(reload, "containerIndicator"), "containerIndicator");
				//Таможенный орган перевалки
				Util.set(cargo, Util.get(reload, "reloadCustomsOffice.code"), "customOffice.code");
				Util.set(cargo, Util.get(reload, "reloadCustomsOffice.name"), "customOffice.name");
				//Гос. принадлежность транспорта
				convertCountry(reload, cargo, "ReloadTransportNationality", "country");
				
				
				Collection<Instance> containersFrom = Util.getCollection(reload, "TDReloadContainerNumber");
				if( containersFrom != null && !containersFrom.isEmpty() ) {
					
					Collection<Instance> containersTo = Util.getCollection(cargo, "containers");
					for(Instance containerFrom : containersFrom) {
						
						Instance container = ctx.getTypeFactory().getType("EpiRailwayCargoContainers").newInstance();
						//Порядковый номер
						Util.set(container, Util.get(containerFrom, "sortIndex"), "sortIndex");
						
						if (Util.get(containerFrom, "containerIdentificaror") != null)
							Util.set(container, ((Integer)Util.get(containerFrom, "containerIdentificaror")).toString(), "containerNumber");
						containersTo.add(container);
					}
				}
				
				Collection<Instance> transportsFrom = Util.getCollection(reload, "TDReloadTransportMeans");
				if( transportsFrom != null && !transportsFrom.isEmpty() ) {
					
					Collection<Instance>transportsTo = Util.getCollection(cargo, "transportDetails"); 
					for(Instance transpFrom : transportsFrom) {
						
						Instance transport = ctx.getTypeFactory().getType("EpiRailwayCargoTransportDetails").newInstance();
						//Порядковый номер
						Util.set(transport, Util.get(transpFrom, "sortIndex"), "sortIndex");
						//Идентификатор транспортного средства
						Util.set(transport, Util.get(transpFrom, "transportRecord.transportIdentifier"), "transportDetails.transportIdentifier");
						//Тип транспортного средства
						Util.set(transport, Util.get(transpFrom, "TypeTransportCode.code"), "type.code");
						//Гос. принадлежность
						convertCountry(transpFrom, transport, "transportMeansNationality", "country");
						transportsTo.add(transport);
					}
				}
				cargoTo.add(cargo);
			}
		}
		
		//Гарантии
		Collection<Instance> guaranteesFrom = Util.getCollection(from, "TDGuarantee");
		if (guaranteesFrom != null) {
			
			Collection<Instance> guaranteesTo = Util.getCollection(wareConsignment, "guarantees");
			
			for(Instance guaranteeFrom : guaranteesFrom) {
				
				Instance guaranteeTo = ctx.getTypeFactory().getType("EpiGuarantee").newInstance();
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "sortIndex"), "sortIndex");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "measure.code"), "measure.code");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "DocNumber"), "certificate");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "DocDate"), "dateDoc");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "guaranteeAmount"), "cost");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "guaranteeUNP"), "subjectCode");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "bank.code"), "bank.code");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "escortPerson"), "subjectName");
				guaranteesTo.add(guaranteeTo);
			}
		}
		
		//Декларант
		setAddress(wareConsignment, from, "declarant", "declarant");
		Util.set(wareConsignment, Util.get(from, "declarant.code"), "declarant.code");
		Util.set(wareConsignment, Util.get(from, "declarant.name"), "declarant.name");
		Util.set(wareConsignment, Util.get(from, "declarantForeign.uniqueNumber"), "declarantForeign.uniqueNumber");
		convertCountry(from, wareConsignment, "declarantOrgRegCountryCode","declarantCountry");
		
		//Признак совпадения между перевозчиком и декларантом
		Util.set(wareConsignment, true, "carrierDeclarantEqualFlag");
		
			
		wareConsignments.add(wareConsignment);
		
		
		//Перевозчик
		setAddress(to, from, "carrier", "carrier");
		Util.set(to, Util.get(from, "carrier.code"), "carrier.code");
		Util.set(to, Util.get(from, "carrier.name"), "carrier.name");
		Util.set(to, Util.get(from, "carrierForeign.uniqueNumber"), "carrierForeign.uniqueNumber");
		convertCountry(from, to, "carrierOrgRegCountryCode", "carrierCountry");
	
	}
	
}
