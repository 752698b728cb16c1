package com.torvaren.customs.convert.activity;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import java.util.Collection;
import java.util.List;
import org.configurator.Instance;

public class ConvertKindToKind implements Activity {

	private Context ctx = null;
	
	private void epiFromTd(Instance to, Instance from, List<Instance> waresFrom){

		Util.set(to, Util.get(from, "outNumber"), "outNumber");
		Util.set(to, Util.getCurrentDate(), "declarationDate");
		
		// EpiAutoWareMainConsignment
		Collection<Instance> wareMainCol = Util.getCollection(to, "wareMainConsignment");
		Instance wareMainConsignment = ctx.getTypeFactory().getType("EpiAutoWareMainConsignment").newInstance();
		Util.set(wareMainConsignment, Util.get(from, "sealNumber"), "stampDeviceId");
		Util.set(wareMainConsignment, Util.get(from, "sealQuantity"), "stampQuantity");
		Util.set(wareMainConsignment, Util.get(from, "destinationCustomsOffice.code"), "customOffice.code");
		Util.set(wareMainConsignment, Util.get(from, "destinationCustomsOffice.name"), "customOffice.name");
		Util.set(wareMainConsignment, "ТТ", "declarationKindCode"); 
		Util.set(wareMainConsignment, Util.get(from, "customsModeCodeMPO"), "goodsFeatureCode");
		String transitDirectionCode = (String)Util.get(from, "TransitDirectionCode");
		if (!"ЭК".equals(transitDirectionCode)){
			Util.set(wareMainConsignment, transitDirectionCode, "procedureCode");
		}
		convertCountry(from, wareMainConsignment, "deliveryOperatorCountry", "subjectCountry");
		Util.set(wareMainConsignment, Util.get(from, "deliveryOperatorRegion"), "subjectRegion");
		Util.set(wareMainConsignment, Util.get(from, "deliveryOperatorCity"), "subjectCity");
		Util.set(wareMainConsignment, Util.get(from, "deliveryOperatorStreetHouse"), "subjectStreet");
		Util.set(wareMainConsignment, Util.get(from, "deliveryOperatorHouse"), "subjectHouse");
		Util.set(wareMainConsignment, Util.get(from, "deliveryOperatorRoom"), "subjectRoom");
		
		wareMainCol.add(wareMainConsignment);
		// EpiAutoWareConsignment
		Collection<Instance> wareConsignmentCol = Util.getCollection(to, "wareConsignment");
		Instance wareConsignment = ctx.getTypeFactory().getType("EpiAutoWareConsignment").newInstance();
		Util.set(wareConsignment, (short)1, "sortIndex");
		setAddress(wareConsignment, from, "sender", "sender");
		if (Util.instanceOf(from, "TDCommonTransit") || Util.instanceOf(from, "TDCommonImport")){
			Util.set(wareConsignment, Util.get(from, "sender.uniqueNumber"), "sender.uniqueNumber");
		} else {
			Util.set(wareConsignment, Util.get(from, "sender.code"), "sender.uniqueNumber");
		}
		Util.set(wareConsignment, Util.get(from, "sender.name"), "sender.name");
		
		convertCountry(from, wareConsignment, "senderOrgRegCountryCode" , "senderCountry");

		setAddress(wareConsignment, from, "recipient", "recipient");
		if (Util.instanceOf(from, "TDCommonImport")){
			Util.set(wareConsignment, Util.get(from, "recipient.code"), "recipient.code");
		} else {
			Util.set(wareConsignment, Util.get(from, "recipient.uniqueNumber"), "recipientForeign.uniqueNumber");
		}
		Util.set(wareConsignment, Util.get(from, "recipient.name"), "recipient.name");
		convertCountry(from, wareConsignment, "recipientOrgRegCountryCode" , "recipientCountry");
		
		wareConsignmentCol.add(wareConsignment);
		
		setAddress(to, from, "declarant", "declarant");
		
		Util.set(to, Util.get(from, "declarant.code"), "declarant.code");
		Util.set(to, Util.get(from, "declarant.name"), "declarant.name");
		Util.set(to, Util.get(from, "declarantForeign.uniqueNumber"), "declarantForeign.uniqueNumber");
		convertCountry(from, to, "declarantOrgRegCountryCode", "declarantCountry");
		
		setAddress(to, from, "carrier", "carrier");
		Util.set(to, Util.get(from, "carrier.code"), "carrier.code");
		Util.set(to, Util.get(from, "carrier.name"), "carrier.name");
		Util.set(to, Util.get(from, "carrierForeign.uniqueNumber"), "carrierForeign.uniqueNumber");
		convertCountry(from, to, "carrierOrgRegCountryCode", "carrierCountry");
		
		Util.set(to, Util.get(from, "containerIndicator"), "containerIndicator");
		
		// EpiAutoTransportMainDetails
		Collection<Instance> transportsFrom = Util.getCollection(from, "TDDATransportMeans");
		if (transportsFrom != null){
			Collection<Instance> transportsTo = Util.getCollection(to, "transportDetails");
			for(Instance transportFrom : transportsFrom){
				Instance transportTo = ctx.getTypeFactory().getType("EpiAutoTransportMainDetails").newInstance();
				Util.set(transportTo, Util.get(transportFrom, "sortIndex"), "sortIndex");
				Util.set(transportTo, Util.get(transportFrom, "transportRecord.transportIdentifier"), "transportDetails.transportIdentifier");
				Util.set(transportTo, Util.get(transportFrom, "transportRecord.vin"), "transportDetails.vin");
				convertCountry(transportFrom, transportTo, "transportMeansNationality", "transportNationality");
				Util.set(transportTo, Util.get(transportFrom, "TypeTransportCode.code"), "transportType.code");
				Util.set(transportTo, Util.get(transportFrom, "MarkiTSCode.code"), "transportMark.code");
				Util.set(transportTo, Util.get(transportFrom, "MarkiTSCode.name"), "transportMark.name");
				transportsTo.add(transportTo);
			}
		}
		//EpiGuarantee
		Collection<Instance> guaranteesFrom = Util.getCollection(from, "TDGuarantee");
		if (guaranteesFrom != null){
			Collection<Instance> guaranteesTo = Util.getCollection(to, "guarantees");
			for(Instance guaranteeFrom : guaranteesFrom){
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
		//EpiAutoWare
		if (waresFrom != null){
			Collection<Instance> waresToFromDecl = Util.getCollection(to, "wares");
			Collection<Instance> waresToFromWareConsignment = Util.getCollection(wareConsignment, "wares");
			Short wareIndex = 1;
			for (Instance wareFrom : waresFrom){
				Instance wareTo = ctx.getTypeFactory().getType("EpiAutoWare").newInstance();
				Util.set(wareTo, Util.get(wareFrom, "nomenclature.code"), "nomenclature.code");
				Util.set(wareTo, Util.get(wareFrom, "isMilitaryProducts"), "isMilitaryProducts");
				Util.set(wareTo, wareIndex++, "wareIndex");
				Short sortIndex = 1;
				String descriptionFrom = (String)Util.get(wareFrom, "description");
				if (descriptionFrom != null){
					// text beyond the first 250 characters goes into extra description entries of up to 250 characters each
					if (descriptionFrom.length() > 250){
						Util.set(wareTo, descriptionFrom.substring(0, 250), "description");
						Collection<Instance> wareDescriptions = Util.getCollection(wareTo, "descriptions");
						descriptionFrom = descriptionFrom.substring(250);
						while(descriptionFrom.length() > 250){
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
					} else {
						Util.set(wareTo, descriptionFrom, "description");
					}
				}

				Util.set(wareTo, Util.get(wareFrom, "pakageQuantity"), "placeQuantity");
				Util.set(wareTo, Util.get(wareFrom, "pakageCode.code"), "pakageCode.code");
				Util.set(wareTo, Util.get(wareFrom, "unitAmount"), "unitAmount");
				Util.set(wareTo, Util.get(wareFrom, "unitAdd.code"), "unitAdd.code");
				Util.set(wareTo, Util.get(wareFrom, "unitAdd.short"), "unitAdd.short");
				Util.set(wareTo, Util.get(wareFrom, "quantity"), "quantity");
				Util.set(wareTo, Util.get(wareFrom, "unit.code"), "unit.code");
				Util.set(wareTo, Util.get(wareFrom, "unit.short"), "unit.short");

				Util.set(wareTo, Util.get(wareFrom, "exciseQuantity"), "exciseQuantity");
				Util.set(wareTo, Util.get(wareFrom, "unitExcise.code"), "unitExcise.code");
				Util.set(wareTo, Util.get(wareFrom, "unitExcise.short"), "unitExcise.short");

				Util.set(wareTo, Util.get(wareFrom, "dueQuantity"), "dueQuantity");
				Util.set(wareTo, Util.get(wareFrom, "unitDue.code"), "unitDue.code");
				Util.set(wareTo, Util.get(wareFrom, "unitDue.short"), "unitDue.short");

				Util.set(wareTo, Util.get(wareFrom, "grossWeight"), "grossWeight");
				Util.set(wareTo, Util.get(wareFrom, "invoiceCost"), "invoiceCost");
				Util.set(wareTo, Util.get(wareFrom, "currencyCode.code"), "currencyCode.code");
				Util.set(wareTo, Util.get(wareFrom, "currencyCode.alpha3"), "currencyCode.alpha3");
				Util.set(wareTo, Util.get(wareFrom, "customCost"), "customCost");
				Util.set(wareTo, Util.get(wareFrom, "contractCurrency.alpha3"), "contractCurrency.alpha3");
				Util.set(wareTo, Util.get(wareFrom, "contractSum"), "contractSum");
				
				//EpiPrecedingDocuments
				Collection<Instance> precedingDocumentsFrom = Util.getCollection(wareFrom, "TDPrecedingDocument");
				if (precedingDocumentsFrom != null){
					Collection<Instance> precedingDocumentsTo = Util.getCollection(wareTo, "precedingDocuments");
					for (Instance docFrom : precedingDocumentsFrom){
						Instance docTo = ctx.getTypeFactory().getType("EpiPrecedingDocuments").newInstance();
						Util.set(docTo, Util.get(docFrom, "sortIndex"), "sortIndex");
						Util.set(docTo, Util.get(docFrom, "precedingDocumentNumber"), "precedingDocumentNumber");
						Util.set(docTo, Util.get(docFrom, "precedingDocumentDate"), "precedingDocumentDate");
						precedingDocumentsTo.add(docTo);
					}
				}
				
				
				Collection<Instance> presentedDocumentsFrom = Util.getCollection(wareFrom, "TDPresentedDocument");
				if (presentedDocumentsFrom != null){
					Collection<Instance> presentedDocumentsTo = Util.getCollection(wareTo, "additionalDocuments");
					for (Instance docFrom : presentedDocumentsFrom){
						Instance docTo = ctx.getTypeFactory().getType("EpiAdditionalDocuments").newInstance();
						Util.set(docTo, Util.get(docFrom, "sortIndex"), "sortIndex");
						Util.set(docTo, Util.get(docFrom, "PrDocumentModeCode.code"), "PrDocumentModeCode.code");
						Util.set(docTo, Util.get(docFrom, "prDocumentNumber"), "prDocumentNumber");
						Util.set(docTo, Util.get(docFrom, "prDocumentDate"), "prDocumentDate");
						presentedDocumentsTo.add(docTo);
					}
				}
				
				Collection<Instance> containersFrom = Util.getCollection(wareFrom, "TDContainerNumber");
				if (containersFrom != null){
					Collection<Instance> containersTo = Util.getCollection(wareTo, "containers");
					for (Instance containerFrom : containersFrom){
						Instance containerTo = ctx.getTypeFactory().getType("EpiWareContainer").newInstance();
						Util.set(containerTo, Util.get(containerFrom, "sortIndex"), "sortIndex");
						Util.set(containerTo, Util.get(containerFrom, "containerIdentificaror"), "containerIdentificaror");
						containersTo.add(containerTo);
					}
				}
				
				Collection<Instance> paymentsFrom = Util.getCollection(wareFrom, "payments");
				if (paymentsFrom != null){
					Collection<Instance> paymentsTo = Util.getCollection(wareTo, "payments");
					for (Instance payFrom : paymentsFrom){
						Instance payTo = ctx.getTypeFactory().getType("EpiCustomPaymentsCalculation").newInstance();
						Util.set(payTo, Util.get(payFrom, "sortIndex"), "sortIndex");
						Util.set(payTo, Util.get(payFrom, "groupPayment"), "groupPayment");
						Util.set(payTo, Util.get(payFrom, "specificType"), "specificType");
						Util.set(payTo, Util.get(payFrom, "currency.code"), "currency.code");
						Util.set(payTo, Util.get(payFrom, "mode.code"), "mode.code");
						Util.set(payTo, Util.get(payFrom, "basis"), "basis");
						Util.set(payTo, Util.get(payFrom, "rate"), "rate");
						Util.set(payTo, Util.get(payFrom, "unit"), "unit");
						Util.set(payTo, Util.get(payFrom, "paymentSum"), "paymentSum");
						Util.set(payTo, Util.get(payFrom, "PaymentCurrencyCode.code"), "PaymentCurrencyCode.code");
						Util.set(payTo, Util.get(payFrom, "featureCode.code"), "featureCode.code");
						paymentsTo.add(payTo);
					}
				}
				
				waresToFromWareConsignment.add(wareTo);
				waresToFromDecl.add(wareTo);
			}
		}
		
		//EpiAutoCargoOperation
		Collection<Instance> reloadsFrom = Util.getCollection(from, "TDReloadTransport");
		if (reloadsFrom != null){
			Collection<Instance> reloadsTo = Util.getCollection(wareMainConsignment, "cargoOperation");
			for (Instance reloadFrom : reloadsFrom){
				Instance reloadTo = ctx.getTypeFactory().getType("EpiAutoCargoOperation").newInstance();
				Util.set(reloadTo, Util.get(reloadFrom, "sortIndex"), "sortIndex");
				convertCountry(reloadFrom, reloadTo, "ReloadTransportNationality", "country");
				Util.set(reloadTo, Util.get(reloadFrom, "containerIndicator"), "containerIndicator");
				Util.set(reloadTo, Util.get(reloadFrom, "reloadCustomsOffice.code"), "customOffice.code");
				Util.set(reloadTo, Util.get(reloadFrom, "reloadCustomsOffice.name"), "customOffice.name");
				Util.set(reloadTo, Util.get(reloadFrom, "reloadPlace"), "place");
				
				Collection<Instance> reloadContainersFrom = Util.getCollection(reloadFrom, "TDReloadContainerNumber");
				if (reloadContainersFrom != null){
					Collection<Instance> reloadContainersTo = Util.getCollection(reloadTo, "containers");
					for (Instance containerFrom : reloadContainersFrom){
						Instance containerTo = ctx.getTypeFactory().getType("EpiAutoCargoContainers").newInstance();
						Util.set(containerTo, Util.get(containerFrom, "sortIndex"), "sortIndex");
						if (Util.get(containerFrom, "containerIdentificaror") != null){
							Util.set(containerTo, ((Integer)Util.get(containerFrom, "containerIdentificaror")).toString(), "containerNumber");
						}
						reloadContainersTo.add(containerTo);
					}
				}
				
				Collection<Instance> reloadTransportsFrom = Util.getCollection(reloadFrom, "TDReloadTransportMeans");
				if (reloadTransportsFrom != null){
					Collection<Instance> reloadTransportsTo = Util.getCollection(reloadTo, "transportDetails");
					for (Instance transportFrom : reloadTransportsFrom){
						Instance transportTo = ctx.getTypeFactory().getType("EpiAutoCargoTransportDetails").newInstance();
						Util.set(transportTo, Util.get(transportFrom, "sortIndex"), "sortIndex");
						Util.set(transportTo, Util.get(transportFrom, "transportRecord.transportIdentifier"), "transportDetails.transportIdentifier");
						convertCountry(transportFrom, transportTo, "transportMeansNationality", "country");
						Util.set(transportTo, Util.get(transportFrom, "TypeTransportCode.code"), "type.code");
						reloadTransportsTo.add(transportTo);
					}
				}
				reloadsTo.add(reloadTo);
			}
		}  
		
		Collection<Instance> calculationDetalisFrom = Util.getCollection(from, "calculationDetalis");
		if (calculationDetalisFrom != null){
			Collection<Instance> calculationDetalisTo = Util.getCollection(to, "calculationDetalis");
			for(Instance calculationFrom : calculationDetalisFrom){
				Instance calculationTo = ctx.getTypeFactory().getType("EpiCustomsPayments").newInstance();
				Util.set(calculationTo, Util.get(calculationFrom, "sortIndex"), "sortIndex");
				Util.set(calculationTo, Util.get(calculationFrom, "payment.code"), "payment.code");
				Util.set(calculationTo, Util.get(calculationFrom, "sum"), "sum");
				Util.set(calculationTo, Util.get(calculationFrom, "currency.code"), "currency.code");
				Util.set(calculationTo, Util.get(calculationFrom, "currencyRate.currency"), "currencyRate.currency");
				Util.set(calculationTo, Util.get(calculationFrom, "numberDoc"), "numberDoc");
				Util.set(calculationTo, Util.get(calculationFrom, "docDate"), "docDate");
				Util.set(calculationTo, Util.get(calculationFrom, "mode.code"), "mode.code");
				calculationDetalisTo.add(calculationTo);
			}
		}

	}
	
}
