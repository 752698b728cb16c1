package com.torvaren.customs.convert.activity;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.configurator.Instance;

public class ConvertKindToKind  implements Activity{
	
	private Context ctx = null;
	
	private HttpServletRequest request = null;

	@SuppressWarnings("unchecked")
	private void soFromTD(Instance to, Instance from){
		Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		String bankGuarantee = map.get("CLIENT_BANKGUARANTEE");
		String documentName = map.get("CLIENT_DOCUMENTNAME");
		String documentReference = map.get("CLIENT_DOCUMENTREFERENCE");
		
		Date date = null;
		
		if(bankGuarantee!=null){
			String[] docDate = bankGuarantee.split("/");
			try {
				date = new SimpleDateFormat("ddMMyy").parse(docDate[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		Util.set(to, Util.getCurrentDateTime(), "documentDateTime");//documentDateTime
		List<Instance> tdDocs = new ArrayList<Instance>();
		
		//из первой wares 
		Collection<Instance> tdWares = Util.get(from, "wares");
		if (!tdWares.isEmpty()) {
			for (Iterator iterator = tdWares.iterator(); iterator.hasNext();) {
				Instance tdWare = (Instance) iterator.next();
				if (Util.get(tdWare, "wareIndex")!=null && Util.get(tdWare, "wareIndex").toString().equals("1")){
			
					Collection<Instance> tdDocLists = Util.get(tdWare, "TDPresentedDocument");
					for (Instance tdDocList : tdDocLists) {
						tdDocs.add(tdDocList);
					}
					break;
				}
			}
		}
		
		Collection<Instance> producedDocuments = Util.get(to, "producedDocument");
		//ГТД
		if(!tdDocs.isEmpty()){
			for (Instance tdDocList : tdDocs) {
				if(Util.get(tdDocList, "PrDocumentModeCode.code") !=null && Util.get(tdDocList, "PrDocumentModeCode.code").toString().equals("02015")){
					//добавляем в producedDocuments			
					Instance producedDocument = ctx.getTypeFactory().getType("GCProducedDocument").newInstance();
					Util.set(producedDocument, Util.get(tdDocList, "PrDocumentModeCode.code"), "documentKind.code");//PrDocumentModeCode
					Util.set(producedDocument, Util.get(tdDocList, "prDocumentNumber"), "documentReference");//prDocumentNumber
					Util.set(producedDocument, "CMR-НАКЛАДНАЯ", "documentName");
					Util.set(producedDocument, Util.get(tdDocList, "prDocumentDate"), "documentDate");//prDocumentDate
					Util.set(producedDocument, Util.get(tdDocList, "sortIndex"), "sortIndex");//sortIndex
					
					producedDocuments.add(producedDocument);
				}
				if(Util.get(tdDocList, "PrDocumentModeCode.code") !=null && Util.get(tdDocList, "PrDocumentModeCode.code").toString().equals("04021")){
					//добавляем в producedDocuments			
					Instance producedDocument = ctx.getTypeFactory().getType("GCProducedDocument").newInstance();
					Util.set(producedDocument, Util.get(tdDocList, "PrDocumentModeCode.code"), "documentKind.code");//PrDocumentModeCode
					Util.set(producedDocument, Util.get(tdDocList, "prDocumentNumber"), "documentReference");//prDocumentNumber
					Util.set(producedDocument, "ИНВОЙС", "documentName");
					Util.set(producedDocument, Util.get(tdDocList, "prDocumentDate"), "documentDate");//prDocumentDate
					Util.set(producedDocument, Util.get(tdDocList, "sortIndex"), "sortIndex");//sortIndex
					
					producedDocuments.add(producedDocument);
				}				
			}			
		}
		
		Util.set(to, Util.get(from, "declarantOrgRegCountryCode.code"), "declarantRegCountry.code");//declarantOrgRegCountryCode.code
		Util.set(to, Util.get(from, "declarantOrgRegCountryCode.alpha2"), "declarantRegCountry.alpha2");//declarantOrgRegCountryCode.alpha2
		Util.set(to, Util.get(from, "declarantOrgRegCountryCode.short"), ".declarantRegCountry.short");//declarantOrgRegCountryCode.short
		
		Util.set(to, Util.get(from, "declarant.code"), "declarant.code");//declarant.code
		Util.set(to, Util.get(from, "declarant.name"), "declarant.name");//declarant.name
		Util.set(to, Util.get(from, "declarant.postalCode"), "declarant.postalCode");//declarant.postalCode
		Util.set(to, Util.get(from, "declarant.region"), "declarant.region");//declarant.region
		Util.set(to, Util.get(from, "declarant.city"), "declarant.city");//declarant.city
		Util.set(to, Util.get(from, "declarant.streetHouse"), "declarant.streetHouse");//declarant.streetHouse
		
		Collection<Instance> tdContactLists = Util.get(from, "TDContactListDeclarant");
		if (!tdContactLists.isEmpty()) {
			for (Iterator iterator = tdContactLists.iterator(); iterator.hasNext();) {
				Instance tdContactList = (Instance) iterator.next();
				if(Util.get(tdContactList, "code")!=null && Util.get(tdContactList, "code").toString().equals("TE")){
					if(Util.get(from, "declarant.name")!=null){
						Util.set(to, Util.get(tdContactList, "contact"), "declarant.phone");
						}
					else{
						Util.set(to, Util.get(tdContactList, "contact"), "declarantIdentityCard.phone");
					}
					break;
				}
			}
		}
		
		Util.set(to, Util.get(from, "declarantIdCardRegCountry.code"), "declarantIdentityCardRegCountry.code");//declarantIdCardRegCountry.code
		Util.set(to, Util.get(from, "declarantIdCardRegCountry.alpha2"), "declarantIdentityCardRegCountry.alpha2");//declarantIdCardRegCountry.alpha2
		Util.set(to, Util.get(from, "declarantIdCardRegCountry.short"), "declarantIdentityCardRegCountry.short");//declarantIdCardRegCountry.short
		
		Util.set(to, Util.get(from, "declarantIdentityCard.code"), "declarantIdentityCardType.code");//declarantIdentityCard.code
		if(Util.get(from, "declarantIdentityCard.code") != null){
			String docCode = ((String) Util.get(from, "declarantIdentityCard.code")).toString();
			String docName = setDocNameByDocCode(ctx, docCode);
			if(docName!=null){
				Util.set(to, docName.substring(0,(docName.length()>=6)?6:docName.length()), "declarantIdentityCardType.name");
			}
		}
		
		Util.set(to, Util.get(from, "declarantIdCard.number"), "declarantIdentityCard.number");//declarantIdCard.number
		Util.set(to, Util.get(from, "declarantIdCard.dateOfGrant"), "declarantIdentityCard.dateOfGrant");//declarantIdCard.dateOfGrant
		Util.set(to, Util.get(from, "declarantIdCard.FIO"), "declarantIdentityCard.FIO");//declarantIdCard.FIO
		Util.set(to, Util.get(from, "declarantIdCard.numberRB"), "declarantIdentityCard.numberRB");//declarantIdCard.numberRB
		Util.set(to, Util.get(from, "declarantIdCard.postalCode"), "declarantIdentityCard.postalCode");//declarantIdCard.postalCode
		Util.set(to, Util.get(from, "declarantIdCard.region"), "declarantIdentityCard.region");//declarantIdCard.region
		Util.set(to, Util.get(from, "declarantIdCard.city"), "declarantIdentityCard.city");//declarantIdCard.city
		Util.set(to, Util.get(from, "declarantIdCard.streetHouse"), "declarantIdentityCard.streetHouse");//declarantIdCard.streetHouse
		
		
		Util.set(to, Util.get(from, "filler.surname"), "filledPerson.surname");//filler.surname
		Util.set(to, Util.get(from, "filler.name"), "filledPerson.name");//filler.name
		Util.set(to, Util.get(from, "filler.middleName"), "filledPerson.middleName");//filler.middleName
		Util.set(to, Util.get(from, "filler.position"), "filledPerson.position");//filler.position
		
		Collection<Instance> fillerContacts = Util.get(from, "TDContactListFiller");
		if (!fillerContacts.isEmpty()) {
			for (Iterator iterator = fillerContacts.iterator(); iterator.hasNext();) {
				Instance fillerContact = (Instance) iterator.next();
				if(Util.get(fillerContact, "code")!=null && Util.get(fillerContact, "code").toString().equals("TE")){
					Util.set(to, Util.get(fillerContact, "contact"), "filledPerson.phone");
					break;
				}
			}			
		}
		
		Util.set(to, "ДОВЕРЕННОСТЬ", "filledPerson.prDocName");
		Util.set(to, Util.get(from, "filler.prDocNumber"), "filledPerson.prDocNumber");//filler.prDocNumber
		Util.set(to, Util.get(from, "filler.prDocDate"), "filledPerson.prDocDate");//filler.prDocDate
		Util.set(to, Util.get(from, "filler.prDocDateOff"), "filledPerson.prDocDateOff");//filler.prDocDateOff
		
		//гарантийный сертификат
		Collection<Instance> tdGuarantees = Util.get(from, "TDGuarantee");
		if(!tdGuarantees.isEmpty()){
			for (Iterator iterator = tdGuarantees.iterator(); iterator.hasNext();) {
				Instance tdGuarantee = (Instance) iterator.next();
				Util.set(to, Util.get(tdGuarantee, "measure.code"), "paymentWay.code");//TDGuarantee.measure.code
				Util.set(to, bankGuarantee, "guaranteeCertificate.bankGuarantee");
				Util.set(to, Util.get(tdGuarantee, "guaranteeAmount"), "invoiceCost");//TDGuarantee.guaranteeAmount
				Util.set(to, "933", "currency.code");
				Util.set(to, "BYN", "currency.alpha3");
				break;
			}
			
		}
		
		Util.set(to, Util.get(from, "customsOffice.code"), "departureCustomsOffice.code");//customsOffice.code
		
		Util.set(to, "112", "ensurePersonRegCountry.code");
		Util.set(to, "BY", "ensurePersonRegCountry.alpha2");
		Util.set(to, "БЕЛАРУСЬ", "ensurePersonRegCountry.short");
		Util.set(to, "000000000", "ensurePerson.code");
		Util.set(to, "РУП \"ОБРАЗЕЦ\"", "ensurePerson.name");
		Util.set(to, "000000", "ensurePerson.postalCode");
		Util.set(to, "ОБРАЗЦОВАЯ ОБЛАСТЬ", "ensurePerson.region");
		Util.set(to, "ОБРАЗЦОВЫЙ РАЙОН", "ensurePerson.city");
		Util.set(to, "УЛ. ПРИМЕРНАЯ, 1", "ensurePerson.streetHouse");
		
		Collection<Instance> ensuringDocs = (Collection<Instance>) Util.get(to, "ensuringDocument");
		Instance ensuringDoc = ctx.getTypeFactory().getType("GCEnsuringDocument").newInstance();
		Util.set(ensuringDoc, documentName, "guaranteeCertificate.documentName");
		Util.set(ensuringDoc, documentReference, "guaranteeCertificate.documentReference");
		Util.set(ensuringDoc, date, "guaranteeCertificate.docDate");
		ensuringDocs.add(ensuringDoc);
	}
	
	@SuppressWarnings("unchecked")
	private void soFromEPI(Instance to, Instance from){
		Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		String bankGuarantee = map.get("CLIENT_BANKGUARANTEE");
		String documentName = map.get("CLIENT_DOCUMENTNAME");
		String documentReference = map.get("CLIENT_DOCUMENTREFERENCE");
		
		Date date = null;
		
		if(bankGuarantee!=null){
			String[] docDate = bankGuarantee.split("/");
			try {
				date = new SimpleDateFormat("ddMMyy").parse(docDate[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Util.set(to, Util.getCurrentDateTime(), "documentDateTime");//documentDateTime
				
		
		Collection<Instance> tpGuarantees = Util.get(from, "guarantees");
		if (!tpGuarantees.isEmpty()) {
			for (Iterator iterator = tpGuarantees.iterator(); iterator.hasNext();) {
				Instance tpGuarantee = (Instance) iterator.next();
				Util.set(to, Util.get(tpGuarantee, "measure.code"), "paymentWay.code");//guarantees.measure.code
				Util.set(to, bankGuarantee, "guaranteeCertificate.bankGuarantee");
				Util.set(to, Util.get(tpGuarantee, "cost"), "invoiceCost");//guarantees.cost
				Util.set(to, "933", "currency.code");
				Util.set(to, "BYN", "currency.alpha3");
				break;
			}
			
		}
		
		Util.set(to, "112", "ensurePersonRegCountry.code");
		Util.set(to, "BY", "ensurePersonRegCountry.alpha2");
		Util.set(to, "БЕЛАРУСЬ", "ensurePersonRegCountry.short");
		
		Util.set(to, map.get("CLIENT_UUID"), "ensurePerson.code");
		Util.set(to, map.get("AGENT_NAME"), "ensurePerson.name");
		Util.set(to, map.get("CLIENT_POSTALCODE"), "ensurePerson.postalCode");
		Util.set(to, map.get("CLIENT_REGION"), "ensurePerson.region");
		Util.set(to, map.get("CLIENT_CITY"), "ensurePerson.city");
		Util.set(to, map.get("CLIENT_STREETHOUSE"), "ensurePerson.streetHouse");
		


		//декларант и документы берутся только из первого wareConsignment
		Collection<Instance> wareConsigments = Util.getCollection(from, "wareConsignment");
		if (!wareConsigments.isEmpty()) {
			for (Iterator iterator = wareConsigments.iterator(); iterator.hasNext();) {
				Instance wareCon = (Instance) iterator.next();
				Util.set(to, Util.get(wareCon, "declarantCountry.code"), "declarantRegCountry.code");//declarantCountry.code
				Util.set(to, Util.get(wareCon, "declarantCountry.alpha2"), "declarantRegCountry.alpha2");//declarantCountry.alpha2
				Util.set(to, Util.get(wareCon, "declarantCountry.short"), ".declarantRegCountry.short");//declarantCountry.short
				
				Util.set(to, Util.get(wareCon, "declarant.code"), "declarant.code");//declarant.code
				Util.set(to, Util.get(wareCon, "declarant.name"), "declarant.name");//declarant.name
				Util.set(to, Util.get(wareCon, "declarant.postalCode"), "declarant.postalCode");//declarant.postalCode
				Util.set(to, Util.get(wareCon, "declarant.region"), "declarant.region");//declarant.region
				Util.set(to, Util.get(wareCon, "declarant.city"), "declarant.city");//declarant.city
				
				String streetHouse = (String) Util.get(wareCon, "declarant.streetHouse") 
				+ " "+ Util.get(wareCon, "declarant.house") + " "
				+ Util.get(wareCon, "declarant.room");
				if(streetHouse.length()>50){
					Util.set(to, streetHouse.substring(0, 50), "declarant.streetHouse");//declarant.streetHouse
				}else{
					Util.set(to, streetHouse, "declarant.streetHouse");//declarant.streetHouse
				}
				
				boolean sort = false;
				
				Collection<Instance> producedDocuments = (Collection<Instance>) Util.get(to, "producedDocument");
				String documentCode = null;
				String documentRef = null; 
				Date documentDate = null;
				if(Util.get(wareCon, "transportDocument.code") !=null && (Util.get(wareCon, "transportDocument.code").toString().equals("02015") || Util.get(wareCon, "transportDocument.code").toString().equals("04021"))){
					//добавляем в producedDocuments			
					Instance producedDocument = ctx.getTypeFactory().getType("GCProducedDocument").newInstance();
					Util.set(producedDocument, Util.get(wareCon, "transportDocument.code"), "documentKind.code");
					Util.set(producedDocument, Util.get(wareCon, "customDocRegNumber"), "documentReference");
					if(Util.get(wareCon, "transportDocument.code").toString().equals("02015")){
						Util.set(producedDocument, "CMR-НАКЛАДНАЯ", "documentName");
					}else{
						Util.set(producedDocument, "ИНВОЙС", "documentName");
					}
					Util.set(producedDocument, Util.get(wareCon, "transportDocumentDate"), "documentDate");
					Util.set(producedDocument, (short)1, "sortIndex");//sortIndex
					
					producedDocuments.add(producedDocument);
					sort = true;
					
					documentCode = (String) Util.get(wareCon, "transportDocument.code");
					documentRef = (String) Util.get(wareCon, "customDocRegNumber");
					documentDate = (Date) Util.get(wareCon, "transportDocumentDate");
				}
				
				//дубли транспортного документа пропускаются
				Collection<Instance> wares = Util.getCollection(wareCon, "wares");
				if (!wares.isEmpty()) {
					for (Iterator iterator2 = wares.iterator(); iterator2.hasNext();) {
						Instance ware = (Instance) iterator2.next();
						
						Collection<Instance> wareDocs = Util.getCollection(ware, "additionalDocuments");
						if (!wareDocs.isEmpty()) {
							for (Iterator iterator3 = wareDocs.iterator(); iterator3.hasNext();) {
								Instance wareDoc = (Instance) iterator3.next();
								if (Util.get(wareDoc, "PrDocumentModeCode.code").toString().equals("02015") || Util.get(wareDoc, "PrDocumentModeCode.code").toString().equals("04021")) {
									String wareDocCode = (String) Util.get(wareDoc, "PrDocumentModeCode.code");
									String wareDocNumber = (String) Util.get(wareDoc, "prDocumentNumber");
									Date wareDocDate = (Date) Util.get(wareDoc, "prDocumentDate");
									
									if(documentCode!=null && documentRef!=null && documentDate!=null && documentCode.equals(wareDocCode) && documentRef.equals(wareDocNumber) && documentDate.equals(wareDocDate)){
										//совпадения найдены, пропускаем
										continue;
									}else{
//										добавляем в producedDocuments								
										Instance producedDocument = ctx.getTypeFactory().getType("GCProducedDocument").newInstance();
										Util.set(producedDocument, Util.get(wareDoc, "PrDocumentModeCode.code"), "documentKind.code");//PrDocumentModeCode
										Util.set(producedDocument, Util.get(wareDoc, "prDocumentNumber"), "documentReference");//prDocumentNumber
										if (Util.get(wareDoc, "PrDocumentModeCode.code").toString().equals("02015")) {
											Util.set(producedDocument, "CMR-НАКЛАДНАЯ", "documentName");
										} else {
											Util.set(producedDocument, "ИНВОЙС", "documentName");
										}
										Util.set(producedDocument, Util.get(wareDoc, "prDocumentDate"), "documentDate");//prDocumentDate
										if(sort){
											Util.set(producedDocument, (short)(((Short)Util.get(wareDoc, "sortIndex")).shortValue() + 1), "sortIndex");//sortIndex
										}									
										else{
											Util.set(producedDocument, Util.get(wareDoc, "sortIndex"), "sortIndex");//sortIndex
										}
										
										producedDocuments.add(producedDocument);
									}									
								}
							}
						}
						break;
					}
				}

				break;
			}		
		}
		
		Util.set(to, Util.get(from, "arrivalCustomsOffice.code"), "departureCustomsOffice.code");//arrivalCustomsOffice.code
		
		Util.set(to, map.get("USER_PRDOCNAME"), "filledPerson.prDocName");//prDocName
		Util.set(to, map.get("USER_PRDOCNUMBER"), "filledPerson.prDocNumber");//prDocNumber
		
		Date dateOn = null;
		Date dateOff = null;
		
		try {
			dateOn = new SimpleDateFormat("dd.MM.yy").parse(map.get("USER_PRDOCDATE"));
			dateOff = new SimpleDateFormat("dd.MM.yy").parse(map.get("USER_PRDOCDATEOFF"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Util.set(to, dateOn, "filledPerson.prDocDate");//prDocDate
		Util.set(to, dateOff, "filledPerson.prDocDateOff");//prDocDateOff
		
		Util.set(to, map.get("USER_SURNAME"), "filledPerson.surname");//surname
		Util.set(to, map.get("USER_NAME"), "filledPerson.name");//name
		Util.set(to, map.get("USER_MIDDLENAME"), "filledPerson.middleName");//middleName
		Util.set(to, map.get("USER_POSITION"), "filledPerson.position");//position
		
		Util.set(to, map.get("USER_PHONENUM"), "filledPerson.phone");//phone
		
		Collection<Instance> ensuringDocs = (Collection<Instance>) Util.get(to, "ensuringDocument");
		Instance ensuringDoc = ctx.getTypeFactory().getType("GCEnsuringDocument").newInstance();
		Util.set(ensuringDoc, documentName, "guaranteeCertificate.documentName");
		Util.set(ensuringDoc, documentReference, "guaranteeCertificate.documentReference");
		Util.set(ensuringDoc, date, "guaranteeCertificate.docDate");
		ensuringDocs.add(ensuringDoc);
		
	}

}
