package com.torvaren.customs.convert.activity;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import org.configurator.Instance;

public class ConvertKindToKind implements Activity {

	private Context ctx = null;
	
	/** 
	 * ДТ --> ВДТ
	 * @param vdt - ВДТ
	 * @param dt - ДТ
	 * @param waresDt - коллекция товаров ДТ
	 * @throws Exception
	 */
	private void vdtFromDT(Instance vdt, Instance dt, List<Instance> waresDt) throws Exception{ // конвертация из ДТ в ВДТ
		// DeclData
		defaultSet(vdt);
		String uniqueKey = (String) Util.get(vdt, "uniqueKey");
		Util.set(vdt, uniqueKey.substring(20, 32), "outNumber");

		if (ctx.getTypeFactory().getType("DTEDIm40").equals(dt.getType())) {
			Util.set(vdt,"ЭД","electronicDocumentSign");
		} else {
			Util.set(vdt,"ОО","electronicDocumentSign");
		}
		// DeclarationHeader
		convertDefendantsDeclarationFromDT(vdt, dt, "sender", "sender");

		if (waresDt != null) {
			Util.set(vdt, new Short((short)((waresDt.size()+1) / 3 + 1)), "totalSheetCount");
		} else {
			Util.set(vdt, null, "totalSheetCount");
		}

		if ( (Util.get(dt,"recipientDeclarantEqualFlag") != null) && ( ((Boolean) (Util.get(dt,"recipientDeclarantEqualFlag"))).booleanValue() == true )) {
			Util.set(vdt,true,"recipientDeclarantEqualFlag");
		}
		else {
			Util.set(vdt,false,"recipientDeclarantEqualFlag");
			convertDefendantsDeclarationFromDT(vdt, dt, "recipient", "recipient");
		}
		convertDefendantsDeclarationFromDT(vdt, dt, "declarant", "declarant");
		convertCountry(dt, vdt, "DispatchCountry", "dispatchCountry");
		convertCountry(dt, vdt, "DestinationCountry", "destinationCountry");
		// DeclarationAddit
		convertCurrencyValue(dt, vdt, "currency", "currencyCode");
		convertCost(dt, vdt, "totalCost", "invoiceCost");
		Collection dtWareLocations = (Collection) Util.get(dt,"DTWareLocation");
		if (! dtWareLocations.isEmpty()){
			Iterator it = dtWareLocations.iterator();
			if (it.hasNext()){
				Instance dtWareLocation = (Instance) it.next();
				Util.set(vdt, Util.get(dtWareLocation,"informationType.code"), "goodsLocation.code");
				Util.set(vdt,Util.get(dtWareLocation,"customsOffice.code"),"customsOffice.code");
				Util.set(vdt,Util.get(dtWareLocation,"location.licenseNumber"),"location.licenseNumber");
				Util.set(vdt,Util.get(dtWareLocation,"locationName"),"locationName");
			}
		}
		Collection waresVdt;
		short wareIndex = 1;
		if (waresDt != null) {
			waresVdt = (Collection) Util.get(vdt, "wares");
			BigDecimal weigth = new BigDecimal(0);
			for (Instance wareDt: waresDt) {
				Instance wareVdt = ctx.getTypeFactory().getType("VDTWare").newInstance();
				Util.set(wareVdt, Util.get(wareDt,"description"),"description");
				Collection wareDtDescriptions = (Collection) Util.get(wareDt, "DTWareDescription");
				if (!wareDtDescriptions.isEmpty()) {
					Collection wareVdtDescriptions = (Collection) Util.get(wareVdt, "VDTWareDescription");
					for (Iterator i = wareDtDescriptions.iterator();i.hasNext();) {
						Instance wareDtDescription = (Instance) i.next();
						Instance wareVdtDescription = ctx.getTypeFactory().getType("VDTWareDescription").newInstance();
						Util.set(wareVdtDescription, Util.get(wareDtDescription,"description"),"description");
						Util.set(wareVdtDescription, Util.get(wareDtDescription,"sortIndex"),"sortIndex");
						wareVdtDescriptions.add(wareVdtDescription);
					}
				}
				Collection wareDtGroupInformations = (Collection) Util.get(wareDt, "DTWareGroupInformation");
				if (!wareDtGroupInformations.isEmpty()) {
					Collection wareVdtDescriptions = (Collection) Util.get(wareVdt, "VDTWareGroup");
					Short  sortIndex = 1;
					for (Iterator i = wareDtGroupInformations.iterator();i.hasNext();) {
						Instance wareDtGroupInformation = (Instance) i.next();
						Instance wareVdtGroupInformation = ctx.getTypeFactory().getType("VDTWareGroup").newInstance();
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"description"),"description");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"manufacturer"),"manufacturer");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"tradeMark"),"tradeMarkName");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"goodsMark"),"productMarkName");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"goodsModel"),"productModelName");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"serialNumber"),"productId");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"goodsSort"),"productSortName");
						if (Util.get(wareDtGroupInformation,"goodsStandard") != null){
							if (((String) Util.get(wareDtGroupInformation,"goodsStandard")).length() > 40)
								Util.set(wareVdtGroupInformation, ((String) Util.get(wareDtGroupInformation,"goodsStandard")).substring(0,40),"productStandard");
							else Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"goodsStandard"),"productStandard");
						}
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"dateIssue"),"manufactureDate");
						Util.set(wareVdtGroupInformation, Util.get(wareDt,"nomenclature.code"),"nomenclature.code");
						Util.set(wareVdtGroupInformation, sortIndex,"sortIndex");
						wareVdtDescriptions.add(wareVdtGroupInformation);
						sortIndex++;						
					}					
				}
				Collection dtIntellectualPropertys = (Collection) Util.get(wareDt, "DTWareIPO");
				if (!dtIntellectualPropertys.isEmpty()) {
					Collection vdtIntellectualPropertys = (Collection) Util.get(wareVdt, "VDTIntellectualProperty");
					for (Iterator i = dtIntellectualPropertys.iterator();i.hasNext();) {
						Instance dtIntellectualProperty = (Instance) i.next();
						Instance vdtIntellectualProperty = ctx.getTypeFactory().getType("VDTIntellectualProperty").newInstance();
						Util.set(vdtIntellectualProperty, Util.get(dtIntellectualProperty,"ipoRegistryType"),"registryCode");
						convertCountry(dtIntellectualProperty, vdtIntellectualProperty, "ipoCountryCode", "country");
						Util.set(vdtIntellectualProperty, Util.get(dtIntellectualProperty,"ipoRegistrationNumber"),"ipObjectId");
						Util.set(vdtIntellectualProperty, Util.get(dtIntellectualProperty,"sortIndex"),"sortIndex");
						vdtIntellectualPropertys.add(vdtIntellectualProperty);						
					}
				}				
				Util.set(wareVdt, wareIndex++, "wareIndex");
				Util.set(wareVdt, Util.get(wareDt,"nomenclature.code"),"nomenclature.code");
				convertCountry(wareDt, wareVdt, "country", "country");
				String countryShort = setCountryShortByCode(ctx, (String)Util.get(wareVdt,"country.code"));
				Util.set(wareVdt, countryShort, "country.short");
				Util.set(wareVdt, Util.get(wareDt,"grossWeight"),"grossWeightQuantity");
				Util.set(wareVdt, Util.get(wareDt,"unitAmount"),"goodsMeasure");					
				Util.set(wareVdt, Util.get(wareDt,"unitAdd.code"),"unitAdd.code");
				Util.set(wareVdt, Util.get(wareDt,"unitAdd.short"),"unitAdd.short");
				Util.set(wareVdt, Util.get(wareDt,"invoiceCost"),"valueAmount");

				Util.set(wareVdt, Util.get(vdt,"currencyCode.code"),"currency.code");
				Util.set(wareVdt, Util.get(vdt,"currencyCode.alpha3"),"currency.alpha3");

				Collection dtPresentedDocs = (Collection) Util.get(wareDt,"DTPresentedDocument");
				if (!dtPresentedDocs.isEmpty()){
					Short presentedSortIndex = 1;
					Short precedingSortIndex = 1;
					for (Iterator i=dtPresentedDocs.iterator(); i.hasNext();){
						Instance dtPresentedDoc = (Instance) i.next();
						String dts1ContractNumber = (String) Util.get(dtPresentedDoc,"prDocumentNumber");
						String[] docNumbers = null;
						if (dts1ContractNumber != null)
							docNumbers = dts1ContractNumber.split("/");
						if ("09013".equals(Util.get(dtPresentedDoc,"PrDocumentModeCode.code"))){
							Collection vdtPrecedingDocs = (Collection) Util.get(wareVdt,"VDTPrecedingDoc");
							Instance vdtPrecedingDoc = ctx.getTypeFactory().getType("VDTPrecedingDoc").newInstance();							
							Util.set(vdtPrecedingDoc,Util.get(dtPresentedDoc,"PrDocumentModeCode.code"),"docKindCode.code");
							Util.set(vdtPrecedingDoc,"ТРАНЗИТНАЯ ДЕКЛАРАЦИЯ","docName");
							Util.set(vdtPrecedingDoc,Util.get(dtPresentedDoc,"prDocumentDate"),"regNumDate");
							if (docNumbers != null){
								try {
									if (docNumbers[0].length() <= 8)
										Util.set(vdtPrecedingDoc,docNumbers[0],"regNumCustomsCode");
									if (docNumbers[2].length() <= 7)
										Util.set(vdtPrecedingDoc,docNumbers[2],"regNumDocId");
								} catch (Exception e){
									e.printStackTrace();
								}
							}
							Util.set(vdtPrecedingDoc,precedingSortIndex,"sortIndex");
							precedingSortIndex++;
							vdtPrecedingDocs.add(vdtPrecedingDoc);
						}
						else {
							Collection vdtPresentedDocs = (Collection) Util.get(wareVdt,"VDTPresentedDoc");
							Instance vdtPresentedDoc = ctx.getTypeFactory().getType("VDTPresentedDoc").newInstance();							
							Util.set(vdtPresentedDoc,Util.get(dtPresentedDoc,"PrDocumentModeCode.code"),"docKindCode.code");
							Util.set(vdtPresentedDoc,dts1ContractNumber,"docId");
							Util.set(vdtPresentedDoc,Util.get(dtPresentedDoc,"prDocumentDate"),"docCreationDate");
							if(Util.get(dtPresentedDoc,"providingIndicationMark") != null){
								int presentingCode = (Integer)Util.get(dtPresentedDoc,"providingIndicationMark");
								Util.set(vdtPresentedDoc,Integer.toString(presentingCode),"docPresentingCode");
							}							
							Util.set(vdtPresentedDoc,presentedSortIndex,"sortIndex");
							presentedSortIndex++;
							vdtPresentedDocs.add(vdtPresentedDoc);
						}							
					}
				}
				waresVdt.add(wareVdt);
				if (Util.get(wareDt,"grossWeight") != null)
				weigth = weigth.add(new BigDecimal(((Double)Util.get(wareDt,"grossWeight")).toString()));
			}
			Util.set(vdt, weigth.doubleValue(), "grossWeight");
		}
		Collection dtGuarantees = (Collection) Util.get(dt, "DTGuarantee");
		if (!dtGuarantees.isEmpty()) {
			Collection vdtGuarantees = (Collection) Util.get(vdt, "guaranties");
			for (Iterator i = dtGuarantees.iterator();i.hasNext();) {
				Instance dtGuarantee = (Instance) i.next();
				Instance vdtGuarantee = ctx.getTypeFactory().getType("VDTGuarantee").newInstance();

				Util.set(vdtGuarantee, Util.get(dtGuarantee, "PaymentWay.code"), "paymentWay.code");
				Util.set(vdtGuarantee, Util.get(dtGuarantee, "guaranteeAmount"), "amount");
				Util.set(vdtGuarantee, "933", "currency.alpha3");
				Util.set(vdtGuarantee, Util.get(dtGuarantee, "guaranteeDocumentNumber"), "docNumber");
				Util.set(vdtGuarantee, Util.get(dtGuarantee, "guaranteeDocumentDate"), "docDate");
				Util.set(vdtGuarantee, Util.get(dtGuarantee, "sortIndex"), "sortIndex");

				vdtGuarantees.add(vdtGuarantee);
			}
		}
		Util.set(vdt,Util.get(dt,"fillerDTCertificateNumber.licenseNumber"),"fillerBrokerRegNum.licenseNumber");

		Util.set(vdt,Util.get(dt,"fillerDTContractNumber"),"fillerContractDocId");
		Util.set(vdt,Util.get(dt,"fillerDTContractDate"),"fillerContractDocDate");
		convertContactList(dt,vdt,"Filler","DTContactList","VDTContactList");
		Util.set(vdt, Util.get(dt,"filler.surname"), "filler.surname");
		Util.set(vdt, Util.get(dt,"filler.name"), "filler.name");
		Util.set(vdt, Util.get(dt,"filler.middleName"), "filler.middleName");
		Util.set(vdt, Util.get(dt,"filler.position"), "filler.position");
		Util.set(vdt, Util.get(dt,"filler.number"), "filler.number");
		Util.set(vdt, Util.get(dt,"filler.dateOfGrant"), "filler.dateOfGrant");
		Util.set(vdt, Util.get(dt,"filler.prDocNumber"), "filler.prDocNumber");
		Util.set(vdt, Util.get(dt,"filler.prDocDate"), "filler.prDocDate");
		Util.set(vdt, Util.get(dt,"filler.prDocDateOff"), "filler.prDocDateOff");

		Util.set(vdt,"40","mainCustomsMode.code");
		Util.set(vdt,"00","precCustomsMode.code");
	}
	
	/**
	 * 
	 * @param vdt - ВДТ
	 * @param dt - ДТ
	 * @param nameTo - имя компонента в ВДТ
	 * @param nameFrom - имя компонента в ДТ
	 */
	private void convertDefendantsDeclarationFromDT(Instance vdt,Instance dt, String nameTo, String nameFrom) { // конвертация фигурантов из модели ДТ в модель ВДТ
		Util.set(vdt, Util.get(dt,nameFrom+"OrgRegCountryCode.alpha2"), nameTo+"OrgRegCountry.alpha2");
		Util.set(vdt, Util.get(dt,nameFrom+"OrgRegCountryCode.short"), nameTo+"OrgRegCountry.short");
		Util.set(vdt, Util.get(dt,nameFrom+"OrgRegCountryCode.code"), nameTo+"OrgRegCountry.code");
		Util.set(vdt, Util.get(dt, nameFrom+".name"), nameTo+".name");
		if(nameFrom.equals("sender")){
			if (Util.get(dt,nameFrom+".uniqueNumber") != null) {
				String uniqueNumber = (String) Util.get(dt,nameFrom+".uniqueNumber");
				Util.set(vdt, uniqueNumber.substring(0,uniqueNumber.length() >= 9 ? 9 : uniqueNumber.length()), nameTo+".code");
			}
		}
		else{
			Util.set(vdt, Util.get(dt, nameFrom+".code"), nameTo+".code");	
		}
		setAddress(vdt,dt,nameTo,nameFrom);
		Util.set(vdt, Util.get(dt,nameFrom+"IdCardRegCountry.code"), nameTo+"IdCardRegCountry.code");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCardRegCountry.alpha2"), nameTo+"IdCardRegCountry.alpha2");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCardRegCountry.short"), nameTo+"IdCardRegCountry.short");

		Util.set(vdt, Util.get(dt,nameFrom+"IdentityCard.code"), nameTo+"IdentityCard.code");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCard.number"), nameTo+"IdCard.number");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCard.dateOfGrant"), nameTo+"IdCard.dateOfGrant");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCard.FIO"), nameTo+"IdCard.FIO");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCard.numberRB"), nameTo+"IdCard.numberRB");
		setAddress(vdt,dt,nameTo,nameFrom,"IdCard");
		Util.set(vdt, Util.get(dt,nameFrom+"OrgBranchCountry.code"), nameTo+"OrgBranchCountry.code");
		Util.set(vdt, Util.get(dt,nameFrom+"OrgBranchCountry.alpha2"), nameTo+"OrgBranchCountry.alpha2");
		Util.set(vdt, Util.get(dt,nameFrom+"OrgBranchCountry.short"), nameTo+"OrgBranchCountry.short");
		if(((vdt.getName().equals("ImportDcc1Declaration")) || (vdt.getName().equals("ElecImportDcc1Declaration"))) && !(nameFrom.equals("sender")))
			convertContactList(dt,vdt,nameFrom,"DTContactList","Dcc1ContactList");
		else if(vdt.getName().equals("ImportDts2Declaration") && !(nameFrom.equals("sender")))
			convertContactList(dt,vdt,nameFrom,"DTContactList","Dts2ContactList");
		else if(vdt.getName().equals("VDTDeclaration"))
			convertContactList(dt,vdt,nameFrom,"DTContactList","VDTContactList");
		Util.set(vdt,Util.get(dt, nameFrom+"Branch.name"),nameTo+"Branch.name");	

		if(nameFrom.equals("sender")){
			if (Util.get(dt,nameFrom+"Branch.uniqueNumber") != null) {
				String uniqueNumber = (String) Util.get(dt,nameFrom+"Branch.uniqueNumber");
				Util.set(vdt, uniqueNumber.substring(0,uniqueNumber.length() >= 9 ? 9 : uniqueNumber.length()), nameTo+"Branch.code");
			}
		}
		else{
			Util.set(vdt,Util.get(dt,nameFrom+"Branch.code"),nameTo+"Branch.code");	
		}
		setAddress(vdt,dt,nameTo,nameFrom,"Branch");			
	}
}
