package com.torvaren.customs.convert.activity;
import com.torvaren.customs.condition.activity.SetCurrentExchange;
import com.torvaren.customs.condition.activity.SetDefaultCurrency;
import com.torvaren.customs.condition.activity.SetRegistrationNumber;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.configurator.Instance;

public class ConvertKindToKind implements Activity {
	private Context ctx = null;
	private HttpServletRequest request = null;
	private Form user = null;
	
	
	private void dtFromEPI(Instance to, Instance from) throws Exception {
		
		// Настройки из сессии
		Map<String, String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		String settingsSurname = settingsMap.get("USER_SURNAME");
		String settingsName = settingsMap.get("USER_NAME");
		String settingsMiddlename = settingsMap.get("USER_MIDDLENAME");
		String settingsPosition = settingsMap.get("USER_POSITION");
		String settingsNumber = settingsMap.get("USER_DOCNUMBER");
		String settingsDocDate = settingsMap.get("USER_DOCDATE");
		
		String settingsPRDocNumber = settingsMap.get("USER_PRDOCNUMBER");
		String settingsPRDocDateOff = settingsMap.get("USER_PRDOCDATEOFF");
		String settingsPrDocDate = settingsMap.get("USER_PRDOCDATE");
		String settingsLicenseNumber = settingsMap.get("AGENT_LICENSE_NUMBER");
		
		
		Date declarationDate = (Date) Util.get(from, "declarationDate");
		// Установить текущий обменный курс на дату декларирования
		SetCurrentExchange.setExchangeEUROnDeclDate(to, declarationDate); 
		// Установить валюту по умолчанию, если она не задана
		if (Util.isEmptyOrNull(to, "CustCostCurrencyCode.alpha3")) {
			SetDefaultCurrency.set(to, declarationDate);
		}
		
		
		//сумма таможенной стоимости
		BigDecimal customCost = new BigDecimal(0);
		//общая сумма платы
		BigDecimal totalCost = new BigDecimal(0);
		//количество мест
		int placeQuantity = -1;
		//валюта платы одна во всех перемещениях
		boolean currency = true;
		//код валюты платы
		String currencyCode = null;
		//буквенный код валюты платы
		String currencyalpha3 = null;
		//процедура перемещения
		String procedureCode = null;
		
		//*******основная инф*********
		//основная накладная (берётся только первая)
		Collection<Instance> wareMainConsignMent = Util.getCollection(from, "wareMainConsignment");
		if(wareMainConsignMent != null) {
			Iterator iterator = wareMainConsignMent.iterator();
			if(iterator.hasNext()) {
				Instance wareMainCon = (Instance)iterator.next();
				
				procedureCode = (String) Util.get(wareMainCon, "procedureCode");
				
				//траспорт
				Collection<Instance> transportDetails = null;
				if((Util.get(wareMainCon, "transitTransportEqualIndicator") != null) && ((Boolean)Util.get(wareMainCon, "transitTransportEqualIndicator") == true)) {
					transportDetails = Util.getCollection(from, "transportDetails");
				}else {
					transportDetails = Util.getCollection(wareMainCon, "transportDetails");
				}
				
				if(transportDetails != null) {
					Collection<Instance> dtTransportDetails = Util.getCollection(to, "DTDATransportMeans");
					if(dtTransportDetails != null) {
						for(Instance transport : transportDetails) {
							Instance dtTransport = ctx.getTypeFactory().getType("DTDATransportMeans").newInstance();
							
							Util.set(dtTransport, Util.get(transport, "transportDetails.vin"), "transportRecord.vin");
							Util.set(dtTransport, Util.get(transport, "transportDetails.transportIdentifier"), "transportRecord.transportIdentifier");
							Util.set(dtTransport, Util.get(transport, "transportNationality.code"), "transportMeansNationality.code");
							Util.set(dtTransport, Util.get(transport, "transportNationality.alpha2"), "transportMeansNationality.alpha2");
							Util.set(dtTransport, Util.get(transport, "sortIndex"), "sortIndex");
							
							dtTransportDetails.add(dtTransport);
							
							//вид транспорта на границе
							if((short)Util.get(transport, "sortIndex") == 1) {
								if((Util.get(wareMainCon, "transitTransportEqualIndicator") != null) && ((Boolean)Util.get(wareMainCon, "transitTransportEqualIndicator") == true)) {
									convertCountry(dtTransport, to, "transportNationality", "DATransportNationality");
									Util.set(to, Util.get(from, "transportKind.code"), "BorderTransport.code");
								}else {
									convertCountry(dtTransport, to, "transportNationality", "DATransportNationality");
									Util.set(to, Util.get(wareMainCon, "transitTransportKind.code"), "BorderTransport.code");
								}
							}
						}
					}
				}
				
				if(Util.get(wareMainCon, "placeQuantity") != null) {
					placeQuantity = (int)Util.get(wareMainCon, "placeQuantity");
				}
			}
		}
		
		Collection<Instance> wareConsignment = Util.getCollection(from, "wareConsignment");
		//перемещение (участники берутся из первого)
		if(wareConsignment != null) {
			Iterator iterator = wareConsignment.iterator();
			if(iterator.hasNext()) {
				Instance wareCon = (Instance)iterator.next();
				
				//ИМ
				if("ИМ".equals(procedureCode)) {
					convertDefendantsDeclaration(to, wareCon, "recipient", "declarant");
					convertDefendantsDeclaration(to, wareCon, "recipient", "payer");
					convertCountry(wareCon, to, "recipientCountry", "declarantOrgRegCountryCode");
					convertCountry(wareCon, to, "recipientCountry", "payerOrgRegCountryCode");
				//иные процедуры
				}else {
					convertDefendantsDeclaration(to, wareCon, "declarant", "declarant");
					convertCountry(wareCon, to, "declarantCountry", "declarantOrgRegCountryCode");
					convertCountry(wareCon, to, "destinationCountry", "DestinationCountry");
				}
				convertDefendantsDeclaration(to, wareCon, "sender", "sender");
				convertDefendantsDeclaration(to, wareCon, "recipient", "recipient");

				convertCountry(wareCon, to, "senderCountry", "senderOrgRegCountryCode");
				convertCountry(wareCon, to, "recipientCountry", "recipientOrgRegCountryCode");
				
				Util.set(to, Util.get(wareCon, "currencyExchange.currency"), "currencyExchange.currency");

				convertCountry(wareCon, to, "departureCountry", "DispatchCountry");
				Util.set(to, Util.get(wareCon, "currencyExchange.currency"), "currencyExchange.currency");
			}
		}
		
		if(wareConsignment != null) {
			for(Instance wareCon : wareConsignment) {
				
				//*******товары********
				Collection<Instance> epiWares = Util.getCollection(wareCon, "wares");
				if(epiWares != null) {
					//товары
					Collection<Instance> dtWares = Util.getCollection(to, "wares");
					for(Instance epiWare : epiWares) {
						
						//За счет пришедших полей, устанавливаем часть полей по dtWare
						Instance dtWare = ctx.getTypeFactory().getType(to.getName() + "Ware").newInstance();

						Util.set(dtWare, Util.get(epiWare, "nomenclature.code"), "nomenclature.code");
						Util.set(dtWare, Util.get(epiWare, "wareIndex"), "wareIndex");
						Util.set(dtWare, Util.get(epiWare, "currencyCode.alpha3"), "currencyCode.alpha3");
						Util.set(dtWare, Util.get(epiWare, "description"), "description");
						
						//описание товара
						Collection<Instance> epiDescriptions = Util.getCollection(epiWare, "descriptions");
						if(epiDescriptions != null) {
							Collection<Instance> dtDescriptions = Util.getCollection(dtWare, "DTWareDescription");
							for(Instance epiDescription : epiDescriptions) {
								Instance dtDescription = ctx.getTypeFactory().getType("DTWareDescription").newInstance();
								
								Util.set(dtDescription, Util.get(epiDescription, "description"), "description");
								Util.set(dtDescription, Util.get(epiDescription, "sortIndex"), "sortIndex");
								
								dtDescriptions.add(dtDescription);
							}
						}
						
						Util.set(dtWare, Util.get(epiWare, "placeQuantity"), "pakageQuantity");
						Util.set(dtWare, Util.get(epiWare, "quantity"), "quantity");
						Util.set(dtWare, Util.get(epiWare, "unit.code"), "unit.code");
						Util.set(dtWare, Util.get(epiWare, "unit.short"), "unit.short");
						Util.set(dtWare, Util.get(epiWare, "dueQuantity"), "dueQuantity");
						Util.set(dtWare, Util.get(epiWare, "unitDue.code"), "unitDue.code");
						Util.set(dtWare, Util.get(epiWare, "unitDue.short"), "unitDue.short");
						Util.set(dtWare, Util.get(epiWare, "grossWeight"), "grossWeight");
						Util.set(dtWare, Util.get(epiWare, "unitAmount"), "unitAmount");
						Util.set(dtWare, Util.get(epiWare, "unitAdd.code"), "unitAdd.code");
						Util.set(dtWare, Util.get(epiWare, "unitAdd.short"), "unitAdd.short");
						Util.set(dtWare, Util.get(epiWare, "exciseQuantity"), "exciseQuantity");
						Util.set(dtWare, Util.get(epiWare, "unitExcise.code"), "unitExcise.code");
						Util.set(dtWare, Util.get(epiWare, "unitExcise.short"), "unitExcise.short");
						Util.set(dtWare, Util.get(epiWare, "invoiceCost"), "invoiceCost");
						Util.set(dtWare, Util.get(epiWare, "customCost"), "customCost");
						Util.set(dtWare, Util.get(epiWare, "currencyCode.alpha3"), "currencyCode.alpha3");
						
						//*******Контейнеры********
						Collection<Instance> epiContainers = Util.getCollection(epiWare, "containers");
						if(epiContainers != null) {
							Collection<Instance> dtContainers = Util.getCollection(dtWare, "DTContainerNumber");
							if(dtContainers != null) {
								for(Instance epiContainer : epiContainers) {
									Instance dtContainer = ctx.getTypeFactory().getType("DTContainerNumber").newInstance();
									
									Util.set(dtContainer, Util.get(epiContainer, "containerIdentificaror"), "containerIdentificaror");
									Util.set(dtContainer, Util.get(epiContainer, "sortIndex"), "sortIndex");
									
									dtContainers.add(dtContainer);
								}
							}
						}
						
						//*******Представленные документы********
						Collection<Instance> epiPresentedDocuments = Util.getCollection(epiWare, "additionalDocuments");
						if(epiPresentedDocuments != null) {
							Collection<Instance> dtPresentedDocuments = Util.getCollection(dtWare, "DTPresentedDocument");
							if(dtPresentedDocuments != null) {
								for(Instance epiPresentedDoc : epiPresentedDocuments) {
									Instance dtPresentedDoc = ctx.getTypeFactory().getType("DTPresentedDocument").newInstance();
									
									Util.set(dtPresentedDoc, Util.get(epiPresentedDoc, "prDocumentNumber"), "prDocumentNumber");
									Util.set(dtPresentedDoc, Util.get(epiPresentedDoc, "prDocumentDate"), "prDocumentDate");
									Util.set(dtPresentedDoc, Util.get(epiPresentedDoc, "PrDocumentModeCode.code"), "PrDocumentModeCode.code");
									Util.set(dtPresentedDoc, Util.get(epiPresentedDoc, "sortIndex"), "sortIndex");
									
									dtPresentedDocuments.add(dtPresentedDoc);
								}
							}
						}
						
						dtWares.add(dtWare);
					}
				}
				
				//общая сумма таможенной стоимости
				if(Util.get(wareCon, "customCost") != null) {
					customCost = customCost.add(new  BigDecimal(((Double)Util.get(wareCon, "customCost")).toString()));
				}
				
				//общая сумма платы
				if(currency == true) {
					if(currencyalpha3 != null && currencyalpha3.equals(Util.get(wareCon, "currency.alpha3")) == false && Util.get(wareCon, "currency.alpha3") != null) {
						currency = false;
						continue;
					}
					if(currencyalpha3 != null && Util.get(wareCon, "currency.alpha3") != null && Util.get(wareCon, "totalCost") != null) {
						totalCost = totalCost.add(new BigDecimal(((Double)Util.get(wareCon, "totalCost")).toString()));
					}
					if(currencyalpha3 == null) {
						currencyCode = (String)Util.get(wareCon, "currency.code");
						currencyalpha3 = (String)Util.get(wareCon, "currency.alpha3");
						if(Util.get(wareCon, "totalCost") != null && currencyalpha3 != null) {
							totalCost = totalCost.add(new BigDecimal(((Double)Util.get(wareCon, "totalCost")).toString()));
						}
					}
				}
			}
		}
		
		//курсы валют EUR и USD
		Util.set(to, Util.get(from, "currencyExchangeEUR.currency"), "currencyExchangeEUR.currency");
		Util.set(to, Util.get(from, "currencyExchangeUSD.currency"), "currencyExchangeUSD.currency");
		
		// Код документа, удостоверяющего личность заполнителя
		Util.set(to, "BY01001", "fillerIdentityCard.code");
		
		Util.set(to, Util.get(from, "outNumber"), "outNumber");
		Util.set(to, declarationDate, "declarationDate");
		Util.set(to, customCost.doubleValue(), "customCost");
		if (placeQuantity >= 0) {
			Util.set(to, placeQuantity, "placeCount");
		}
		Util.set(to, (Util.get(from, "containerIndicator") != null) ? Util.get(from, "containerIndicator") : false, "containerIndicator");
		
		if(currency == true && currencyalpha3 != null) {
			Util.set(to, totalCost.doubleValue(), "totalCost");
			Util.set(to, currencyCode, "currency.code");
			Util.set(to, currencyalpha3, "currency.alpha3");
		}
		
		//Заполнитель
		if(settingsSurname != null) {
			Util.set(to, (settingsSurname.length() > 150) ? settingsSurname.substring(0, 150) : settingsSurname, "filler.surname");
		}
		if(settingsName != null) {
			Util.set(to, (settingsName.length() > 150) ? settingsName.substring(0, 150) : settingsName, "filler.name");
		}
		if(settingsMiddlename != null) {
			Util.set(to, (settingsMiddlename.length() > 150) ? settingsMiddlename.substring(0, 150) : settingsMiddlename, "filler.middleName");
		}
		if(settingsPosition != null) {
			Util.set(to, (settingsPosition.length() > 250) ? settingsPosition.subSequence(0, 250) : settingsPosition, "filler.position");
		}
		if(settingsNumber != null) {
			Util.set(to, (settingsNumber.length() > 25) ? settingsNumber.substring(0, 25) : settingsNumber, "filler.number");
		}
		if(settingsDocDate != null) {
			try {
				Date date = new SimpleDateFormat("dd.MM.yyyy").parse(settingsDocDate);
				Util.set(to, date, "filler.dateOfGrant");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(settingsPRDocNumber != null) {
			Util.set(to, (settingsPRDocNumber.length() > 50) ? settingsPRDocNumber.substring(0, 50) : settingsPRDocNumber, "filler.prDocNumber");
		}
		if(settingsPRDocDateOff != null) {
			try {
				Date date = new SimpleDateFormat("dd.MM.yyyy").parse(settingsPRDocDateOff);
				Util.set(to, date, "filler.prDocDateOff");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(settingsPrDocDate != null) {
			try {
				Date date = new SimpleDateFormat("dd.MM.yyyy").parse(settingsPrDocDate);
				Util.set(to, date, "filler.prDocDate");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(settingsLicenseNumber != null) {
			Util.set(to, (settingsLicenseNumber.length() > 50) ? settingsLicenseNumber.substring(0, 50) : settingsLicenseNumber, "fillerDTCertificateNumber.licenseNumber");
		}

	}
	
	private void dtFromVDT(Instance to, Instance from, List<Instance> waresVDT) throws Exception {
		//Настройки
		defaultSet(to);
		SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
		Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		SetRegistrationNumber.set(to, map);
		Date declarationDate = (Date) Util.get(to, "declarationDate");
		// Установить текущий обменный курс на дату декларирования
		SetCurrentExchange.setExchangeEUROnDeclDate(to, declarationDate);
		Util.set(to, null, "applyRateDate");
		
		
		// Заполнение полей
		Util.set(to, Util.get(from, "outNumber"), "outNumber");
		//вид декларации
		Util.set(to, "ВДТ", "DeclarationKind.code");
		
		// Сведения о декларанте
		convertDefendantsDeclarationFromVDT(to, from, "declarant", "declarant");
		//отправитель
		if(Util.get(from, "senderDeclarantEqualFlag") != null && (Boolean)Util.get(from, "senderDeclarantEqualFlag") == true) {
			convertDefendantsDeclarationFromVDT(to, from, "sender", "declarant");
		}else {
			convertDefendantsDeclarationFromVDT(to, from, "sender", "sender");
		}
		if(Util.get(from, "recipientDeclarantEqualFlag") != null) {
			if((Boolean)Util.get(from, "recipientDeclarantEqualFlag") == true) {
				Util.set(to,true, "recipientDeclarantEqualFlag");
			}else {
				Util.set(to,false, "recipientDeclarantEqualFlag");
				convertDefendantsDeclarationFromVDT(to, from, "recipient", "recipient");
			}
		}
		
		// Данные о валютах
		convertCurrencyCode(from, to);
		
		// Контрактная цена
		//страна
		convertCountry(from, to, "dispatchCountry", "DispatchCountry");
		//регион
		Util.set(to,"000", "DispatchCountryRegion.code");
		//общая сумма
		convertCost(from, to, "invoiceCost", "totalCost");
		convertCurrencyValue(from, to, "currencyCode", "currency");
		
		// Данные о гарантии
		convertGuarantees(from, to, "guaranties", "DTGuarantee", "DTGuarantee");
		
		// Уполномоченные представители
		customRepresentative(from, to, null, null, null);
		
		// Сведения о товаре
		Collection<Instance> waresDT = (Collection<Instance>) Util.get(to, "wares");
		if(waresVDT != null) {
			Short wareIndex = 1;
			for(Instance wareVDT : waresVDT) {
				Instance wareDT = ctx.getTypeFactory().getType("DTEDIm40Ware").newInstance();
				
				convertCountry(wareVDT, wareDT, "country", "country");
				Util.set(wareDT, Util.get(wareVDT, "grossWeightQuantity"), "grossWeight");
				Util.set(wareDT, Util.get(wareVDT, "valueAmount"), "invoiceCost");
				Util.set(wareDT, Util.get(wareVDT, "nomenclature.code"), "nomenclature.code");
				
				//описание товара: первые 233 символа в основное поле, остаток частями по 250 (не более 3)
				if(Util.get(wareVDT, "description") != null) {
					StringBuilder descriptionVDT = new StringBuilder((String) Util.get(wareVDT, "description"));
					Collection<Instance> descriptionColVDT = Util.getCollection(wareVDT, "VDTWareDescription");
					Iterator<Instance> iter = null;
					if (descriptionColVDT != null) {
						iter = descriptionColVDT.iterator();
					}
					while (iter != null && iter.hasNext()) {
						String descText = (String) Util.get(iter.next(), "description");
						descriptionVDT.append(descText);
					}
					Util.setStringFromVDT(wareDT, descriptionVDT.toString(), "description", 233);
					
					if (descriptionVDT.length() > 233) {
						Collection<Instance> descriptionColDT = Util.getCollection(wareDT, "DTWareDescription");
						descriptionVDT.delete(0, 233);
						for (Short index = 1; descriptionVDT.length() > 0 && index <= 3; index++) {
							Instance description = ctx.getTypeFactory().getType("DTWareDescription").newInstance();
							Util.setStringFromVDT(description, descriptionVDT.toString(), "description", 250);
							Util.set(description, index, "sortIndex");
							descriptionVDT.delete(0, 250);
							descriptionColDT.add(description);
						}
						
					}
				}
				
				convertIntellectualProperty(wareVDT, wareDT, "VDTIntellectualProperty", "DTWareIPO", "DTWareIPO");
				convertWareGroup(wareVDT, wareDT, "VDTWareGroup", "DTWareGroupInformation", "DTWareGroupInformation");
				
				//дополнительная единица измерения
				//количество
				Util.set(wareDT, Util.get(wareVDT, "goodsMeasure"), "unitAmount");
				//код
				Util.set(wareDT, Util.get(wareVDT, "unitAdd.code"), "unitAdd.code");
				//краткое наименование
				Util.set(wareDT, Util.get(wareVDT, "unitAdd.short"), "unitAdd.short");

				// Данные о предъявляемых документах 
				convertPresentedDocs(wareVDT, wareDT, "VDTPresentedDoc", "DTPresentedDocument", "DTPresentedDocument");
				
				// Данные о документах предыдущего учета
				convertPrecendingDocs(wareVDT, wareDT, from, "VDTPrecedingDoc", "DTPrecedingDocument", "DTPrecedingDocument");
				
				Util.set(wareDT, wareIndex, "wareIndex");
				waresDT.add(wareDT);
				wareIndex++;
			}
			
		}
	}
}
