package com.torvaren.customs.convert.activity;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.configurator.Attribute;
import org.configurator.Instance;

/**
 * Класс для конвертации деклараций нужного вида в декларации другого вида
 */
public class ConvertKindToKind implements Activity {

	private Context ctx = null;

	/**
	 * Конвертация данных о владельце декларации при конвертации ВДТ в ДТ
	 * 
	 * @param to - получаемый компонент
	 * @param from - компонент, из которого конвертируем
	 * @param nameTo - имя получаемого компонента
	 * @param nameFrom - имя компонента, из которого конвертируем
	 */
	private void convertDefendantsDeclarationFromVDT(Instance to, Instance from, String nameTo, String nameFrom) {
		// Страна регистрации организации
		Util.set(to, Util.get(from, nameFrom + "OrgRegCountry.alpha2"), nameTo + "OrgRegCountryCode.alpha2");
		Util.set(to, Util.get(from, nameFrom + "OrgRegCountry.short"), nameTo + "OrgRegCountryCode.short");
		Util.set(to, Util.get(from, nameFrom + "OrgRegCountry.code"), nameTo + "OrgRegCountryCode.code");

		// Организация
		Util.set(to, Util.get(from, nameFrom + ".name"), nameTo + ".name");
		// Если отправитель (значит поле считается по-другому)
		if ("sender".equals(nameTo)) {
			Util.set(to, Util.get(from, nameFrom + ".code"), nameTo + ".uniqueNumber");
		} else {
			Util.set(to, Util.get(from, nameFrom + ".code"), nameTo + ".code");
		}
		setAddress(to, from, nameTo, nameFrom);

		// Страна регистрации документа, удостоверяющего личность
		Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.code"), nameTo + "IdCardRegCountry.code");
		Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.alpha2"), nameTo + "IdCardRegCountry.alpha2");
		Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.short"), nameTo + "IdCardRegCountry.short");
		// Документ, удостоверяющий личность
		Util.set(to, Util.get(from, nameFrom + "IdentityCard.code"), nameTo + "IdentityCard.code");
		Object seriesNumber = glueTogether(from, nameFrom, " ", "IdCard.series", "IdCard.number");
		Util.setStringFromVDT(to, seriesNumber, nameTo + "IdCard.number", 25);
		Util.set(to, Util.get(from, nameFrom + "IdCard.dateOfGrant"), nameTo + "IdCard.dateOfGrant");
		Util.set(to, Util.get(from, nameFrom + "IdCard.FIO"), nameTo + "IdCard.FIO");
		Util.set(to, Util.get(from, nameFrom + "IdCard.numberRB"), nameTo + "IdCard.numberRB");
		setAddress(to, from, nameTo, nameFrom, "IdCard");
		// Страна регистрации подразделения организации
		Util.setStringFromVDT(to, Util.get(from, nameFrom + "OrgBranchCountry.code"), nameTo + "OrgBranchCountry.code", 120);
		Util.set(to, Util.get(from, nameFrom + "OrgBranchCountry.alpha2"), nameTo + "OrgBranchCountry.alpha2");
		Util.set(to, Util.get(from, nameFrom + "OrgBranchCountry.short"), nameTo + "OrgBranchCountry.short");
		// Контакты
		convertContactList(from, to, nameFrom, "VDTContactList", "DTContactList");
		// Подразделение организации
		Util.set(to, Util.get(from, nameFrom + "Branch.name"), nameTo + "Branch.name");
		if ("sender".equals(nameTo)) {
			Util.set(to, Util.get(from, nameFrom + "Branch.code"), nameTo + "Branch.uniqueNumber");
		} else {
			Util.set(to, Util.get(from, nameFrom + "Branch.code"), nameTo + "Branch.code");
		}
		setAddress(to, from, nameTo, nameFrom, "Branch");
	}

	/**
	 * заполнение полей, относящихся к адресу (при конвертации разных видов)
	 * 
	 * @param nameTo имя получаемого объекта
	 * @param nameFrom имя исходного объекта
	 * @param to экземпляр получаемого объекта
	 * @param from исходный экземпляр
	 */
	private void setAddress(Instance to, Instance from, String nameTo, String nameFrom) {
		// Регион
		Util.set(to, Util.get(from, nameFrom + ".region"), nameTo + ".region");
		// Город
		Util.set(to, Util.get(from, nameFrom + ".city"), nameTo + ".city");

		// Если конвертируем в ВДТ
		if (to.getType().equals(ctx.getTypeFactory().getType("VDTDeclaration"))) {
			Util.set(to, Util.get(from, nameFrom + ".streetHouse"), nameTo + ".street");
		} else if (Util.instanceOf(from, "VDTDeclaration")) {// если конвертируем ВДТ в DT
			Util.set(to, Util.get(from, nameFrom + ".street"), nameTo + ".streetHouse");
		} else if (to.getName().equals("ImportDcc1Declaration")
				|| to.getName().equals("ImportDts2Declaration")
				|| to.getName().equals("EpiAutoWareConsignment")
				|| to.getName().equals("EpiAutoDeclaration")
				|| to.getName().equals("EpiRailwayWareConsignment")
				|| to.getName().equals("EpiRailwayDeclaration")
				) {// если получаемый тип один из перечисленных
			Util.set(to, Util.get(from, nameFrom + ".streetHouse"), nameTo + ".streetHouse");
		}
		// Дом
		Util.set(to, Util.get(from, nameFrom + ".house"), nameTo + ".house");
		// Помещение
		Util.set(to, Util.get(from, nameFrom + ".room"), nameTo + ".room");
	}

	/**
	 * заполнение полей, относящихся к адресу (при конвертации разных видов)
	 * 
	 * @param nameTo имя получаемого объекта
	 * @param nameFrom имя исходного объекта
	 * @param to экземпляр получаемого объекта
	 * @param from исходный экземпляр
	 * @param nameAdd добавка к имени типа (например, IdCard или Branch)
	 */
	private void setAddress(Instance to, Instance from, String nameTo, String nameFrom, String nameAdd) {
		setAddress(to, from, nameTo + nameAdd, nameFrom + nameAdd);
	}

	/**
	 * Конвертация списка контактов (при конвертации ВДТ в ДТ)
	 * 
	 * @param from - компонент, из которого конвертируем
	 * @param to - получаемый компонент
	 * @param typeContact - имя компонента, контакты которого конвертируем
	 * @param fromType - префикс имени исходного списка контактов
	 * @param toType - префикс имени и типа получаемого списка контактов
	 */
	private void convertContactList(Instance from, Instance to, String typeContact, String fromType, String toType) {
		if (!StringUtil.isNullOrEmpty(typeContact)) {
			typeContact = typeContact.substring(0, 1).toUpperCase() + typeContact.substring(1);

			Collection<Instance> contacts = Util.getCollection(from, fromType + typeContact);
			Collection<Instance> phones = Util.getCollection(to, toType + typeContact);

			if (contacts != null) {
				Iterator<Instance> iter = contacts.iterator();
				Short sortIndex = 1;
				while (iter.hasNext()) {
					Instance contact = (Instance) iter.next();
					Instance phone = ctx.getTypeFactory().getType(toType + typeContact).newInstance();

					Util.set(phone, Util.get(contact, "code"), "code");
					Util.set(phone, Util.get(contact, "contact"), "contact");
					Util.set(phone, Util.get(contact, "name"), "name");
					Util.set(phone, sortIndex, "sortIndex");
					sortIndex++;
					phones.add(phone);
				}
			}
		}
	}

	/**
	 * Метод по "склеиванию" данных конвертируемой декларации
	 * 
	 * @param from конвертируемая декларация
	 * @param nameFrom имя типа конвертируемой декларации
	 * @param delimiter разделитель между склеиваемыми полями
	 * @param fields поля, которые нужно склеить
	 * @return склеенное значение
	 */
	private Object glueTogether(Instance from, String nameFrom, String delimiter, String... fields) {
		StringBuilder glueData = new StringBuilder("");
		int lastIndex = 2;// сколько символов отрезается с конца
		for (String field : fields) {
			String data = (String) Util.get(from, nameFrom + field);
			if (data != null) {
				glueData.append(data).append(delimiter);
			}
		}
		String result = glueData.toString();
		if (!"".equals(result)) {
			String lastSymbol = Character.toString(result.charAt(result.length() - 2)) ;
			Pattern p = Pattern.compile("\\W");
			Matcher m = p.matcher(lastSymbol );

			if (m.matches()) {
				result = result.substring(0, glueData.length() - lastIndex);
			}
		}
		return result;
	}

	/**
	 * Метод по конвертации параметров, соответствующих классификатору кодов стран
	 * 
	 * @param from исходный компонент
	 * @param to компонент, в который конвертируем
	 * @param componentNameFrom имя компонента, считываемого для конвертации
	 * @param componentNameTo имя компонента, задаваемого для конвертации
	 */
	private void convertCountry(Instance from, Instance to, String componentNameFrom, String componentNameTo) {
		Attribute[] attributes = ctx.getTypeFactory().getType("CountryTSClassifier").getAttributes();
		List<String> countryTSClassifierAttributesName = new ArrayList<>(attributes.length);

		for (Attribute attr : attributes) {
			countryTSClassifierAttributesName.add(attr.getName());
		}

		for (String attrName : countryTSClassifierAttributesName) {
			String pathFrom = componentNameFrom + "." + attrName;
			String pathTo = componentNameTo + "." + attrName;
			String data = (String) Util.get(from, pathFrom);
			if (data == null) {
				continue;
			}
			Util.set(to, Util.get(from, pathFrom), pathTo);
		}
	}

	/**
	 * Метод по конвертации стоимости (double/decimal)
	 * 
	 * @param from исходный компонент
	 * @param to компонент, в который конвертируем
	 * @param propertyNameFrom параметр, считываемый для конвертации
	 * @param propertyNameTo параметр, задаваемый для конвертации
	 */
	private void convertCost(Instance from, Instance to, String propertyNameFrom, String propertyNameTo) {
		Double d = (Double) Util.get(from, propertyNameFrom);
		if (d != null) {
			BigDecimal cost = new BigDecimal(d);
			Util.set(to, cost.doubleValue(), propertyNameTo);
		}
	}

	/**
	 * Метод по конвертации параметров, соответствующих классификатору валют
	 * 
	 * @param from исходный компонент
	 * @param to компонент, в который конвертируем
	 * @param componentNameFrom имя компонента, считываемого для конвертации
	 * @param componentNameTo имя компонента, задаваемого для конвертации
	 */
	private void convertCurrencyValue(Instance from, Instance to, String componentNameFrom, String componentNameTo) {
		Attribute[] attributes = ctx.getTypeFactory().getType("CurrencyClassifier").getAttributes();
		List<String> currencyClassifierAttributesName = new ArrayList<>(attributes.length);

		for (Attribute attr : attributes) {
			currencyClassifierAttributesName.add(attr.getName());
		}

		for (String attrName : currencyClassifierAttributesName) {
			String pathFrom = componentNameFrom + "." + attrName;
			String pathTo = componentNameTo + "." + attrName;
			String data = (String) Util.get(from, pathFrom);
			if (data == null) {
				continue;
			}
			Util.set(to, Util.get(from, pathFrom), pathTo);
		}
	}

	/**
	 * конвертирование гарантий
	 * 
	 * @param from компонент из которого конвертируем
	 * @param to компонент в который конвертируем
	 * @param setNameFrom имя множества гарантий из
	 * @param setNameTo имя множества гарантий в
	 * @param guaranteeType тип для добавления гарантии
	 */
	private void convertGuarantees(Instance from, Instance to, String setNameFrom, String setNameTo,
			String guaranteeType) {
		Collection<Instance> guaranteesVDT = Util.getCollection(from, setNameFrom);
		Collection<Instance> guaranteesDT = Util.getCollection(to, setNameTo);

		if (guaranteesVDT != null) {
			Iterator<Instance> iter = guaranteesVDT.iterator();
			ctx.getTypeFactory().getType(guaranteeType).getAttributes();
			while (iter.hasNext()) {
				Instance guarantee = (Instance) iter.next();
				Instance guaranteeDT = ctx.getTypeFactory().getType(guaranteeType).newInstance();

				Util.set(guaranteeDT, Util.get(guarantee, "paymentWay.code"), "PaymentWay.code");
				Util.set(guaranteeDT, Util.get(guarantee, "amount"), "guaranteeAmount");
				Util.set(guaranteeDT, Util.get(guarantee, "docNumber"), "guaranteeDocumentNumber");
				Util.set(guaranteeDT, Util.get(guarantee, "docDate"), "guaranteeDocumentDate");

				guaranteesDT.add(guaranteeDT);
			}
		}

	}

	/**
	 * конвертирование кода валюты
	 * 
	 * @param from компонент из которого конвертируем
	 * @param to компонент в который конвертируем
	 */
	private void convertCurrencyCode(Instance from, Instance to) {
		Date dateCreation = (Date) Util.get(from, "declarationDate");
		if (dateCreation != null) {//если дата создания декларации не нулл.
			Util.set(to, "BYN", "CustCostCurrencyCode.alpha3");
		}
	}

	/**
	 * конвертирование места нахождения товара
	 * 
	 * @param from компонент из которого конвертируем
	 * @param to компонент в который конвертируем
	 * @param setNameFrom имя исходного множества
	 * @param setNameTo имя множества мест нахождения товара
	 * @param goodsPlaceType тип для добавления места нахождения товара
	 */
	private void convertGoodsPlace(Instance from, Instance to, String setNameFrom, String setNameTo,
			String goodsPlaceType) {
		Collection<Instance> goodsPlacesDT = Util.getCollection(to, setNameTo);
		Instance goodsPlaceDT = ctx.getTypeFactory().getType(goodsPlaceType).newInstance();

		Util.set(goodsPlaceDT, Util.get(from, "goodsLocation.code"), "informationType.code");
		Util.setStringFromVDT(goodsPlaceDT, Util.get(from, "customsOffice.code"), "customsOffice.code", 8);
		Util.setStringFromVDT(goodsPlaceDT, Util.get(from, "location.licenseNumber"), "location.licenseNumber", 15);
		Util.set(goodsPlaceDT, Util.get(from, "locationName"), "locationName");
		goodsPlacesDT.add(goodsPlaceDT);
	}

	/**
	 * конвертирование данных о таможенных представителях
	 * 
	 * @param from компонент из которого конвертируем
	 * @param to компонент в который конвертируем
	 * @param setNameFrom не используется
	 * @param setNameTo не используется
	 * @param goodsPlaceType не используется
	 */

	private void customRepresentative(Instance from, Instance to, String setNameFrom, String setNameTo,
			String goodsPlaceType) {

		Util.set(to, Util.get(from, "fillerBrokerRegNum.licenseNumber"), "fillerDTCertificateNumber.licenseNumber");
		Util.set(to, Util.get(from, "fillerContractDocId"), "fillerDTContractNumber");
		Util.set(to, Util.get(from, "fillerContractDocDate"), "fillerDTContractDate");
		convertContactList(from, to, "filler", "VDTContactList", "DTContactList");
		Util.set(to, Util.get(from, "filler.surname"), "filler.surname");
		Util.set(to, Util.get(from, "filler.name"), "filler.name");
		Util.set(to, Util.get(from, "filler.middleName"), "filler.middleName");
		Util.set(to, Util.get(from, "filler.position"), "filler.position");
		Util.set(to, Util.get(from, "fillerSignDoc.code"), "fillerIdentityCard.code");
		Util.setStringFromVDT(to, glueTogether(from, "filler", "", ".series", ".number"), "filler.number",
				25);
		Util.set(to, Util.get(from, "filler.dateOfGrant"), "filler.dateOfGrant");
		Util.set(to, Util.get(from, "filler.prDocNumber"), "filler.prDocNumber");
		Util.set(to, Util.get(from, "filler.prDocDate"), "filler.prDocDate");
		Util.set(to, Util.get(from, "filler.prDocDateOff"), "filler.prDocDateOff");
	}

	/**
	 * конвертирование данных о результатах интеллектуальной деятельности
	 * 
	 * @param wareVDT товар, из которого конвертируем
	 * @param wareDT товар, в который конвертируем
	 * @param setNameVDT имя исходного множества объектов интеллектуальной собственности
	 * @param setNameDT имя получаемого множества объектов интеллектуальной собственности
	 * @param intellectualPropertyType тип для добавления объекта интеллектуальной собственности
	 */

	private void convertIntellectualProperty(Instance wareVDT, Instance wareDT, String setNameVDT, String setNameDT, String intellectualPropertyType) {

		Collection<Instance> intellectualPropVDT = Util.getCollection(wareVDT, setNameVDT);
		Collection<Instance> intellectualPropDT = Util.getCollection(wareDT, setNameDT);
		Short sortIndex = 1;

		if (intellectualPropVDT != null) {
			for (Instance intelPropVDT : intellectualPropVDT) {
				Instance intelPropDT = ctx.getTypeFactory().getType(intellectualPropertyType).newInstance();
				Util.set(intelPropDT, Util.get(intelPropVDT, "registryCode"), "ipoRegistryType");
				convertCountry(intelPropVDT, intelPropDT, "country", "ipoCountryCode");
				Util.set(intelPropDT, Util.get(intelPropVDT, "ipObjectId"), "ipoRegistrationNumber");
				Util.set(intelPropDT, sortIndex, "sortIndex");
				sortIndex++;
				intellectualPropDT.add(intelPropDT);
			}
		}
	}

	/**
	 * конвертирование данных о группах товаров
	 * 
	 * @param wareVDT товар, из которого конвертируем
	 * @param wareDT товар, в который конвертируем
	 * @param setNameVDT имя исходного множества групп товаров
	 * @param setNameDT имя получаемого множества групп товаров
	 * @param wareGroupType тип для добавления группы товаров
	 */
	private void convertWareGroup(Instance wareVDT, Instance wareDT, String setNameVDT, String setNameDT,
			String wareGroupType) {
		Collection<Instance> wareGroupVDTCol = Util.getCollection(wareVDT, setNameVDT);
		Collection<Instance> wareGroupDTCol = Util.getCollection(wareDT, setNameDT);
		Short sortIndex = 1;

		if (wareGroupVDTCol != null) {
			for (Instance wareGroupVDT : wareGroupVDTCol) {
				Instance wareGroupDT = ctx.getTypeFactory().getType(wareGroupType).newInstance();

				Util.set(wareGroupDT, Util.get(wareGroupVDT, "description"), "description");
				Util.setStringFromVDT(wareGroupDT, Util.get(wareGroupVDT, "manufacturer"), "manufacturer", 150);
				Util.setStringFromVDT(wareGroupDT, Util.get(wareGroupVDT, "tradeMarkName"), "tradeMark", 150);
				Util.setStringFromVDT(wareGroupDT, Util.get(wareGroupVDT, "productMarkName"), "goodsMark", 50);
				Util.setStringFromVDT(wareGroupDT, Util.get(wareGroupVDT, "productModelName"), "goodsModel", 50);
				Util.set(wareGroupDT, Util.get(wareGroupVDT, "productId"), "serialNumber");
				Util.setStringFromVDT(wareGroupDT, Util.get(wareGroupVDT, "productSortName"), "goodsSort", 50);
				Util.set(wareGroupDT, Util.get(wareGroupVDT, "productStandard"), "goodsStandard");
				Util.set(wareGroupDT, Util.get(wareGroupVDT, "manufactureDate"), "dateIssue");
				Util.set(wareGroupDT, sortIndex, "sortIndex");
				sortIndex++;
				wareGroupDTCol.add(wareGroupDT);
			}
		}
	}

	/**
	 * конвертирование предоставляемых документов
	 * 
	 * @param wareVDT товар, из которого конвертируем
	 * @param wareDT товар, в который конвертируем
	 * @param setNameVDT имя исходного множества документов
	 * @param setNameDT имя получаемого множества документов
	 * @param presDocType тип для добавления документа
	 */
	private void convertPresentedDocs(Instance wareVDT, Instance wareDT, String setNameVDT, String setNameDT, String presDocType) {
		Collection<Instance> presDocsVDTCol = Util.getCollection(wareVDT, setNameVDT);
		Collection<Instance> presDocsDTCol = Util.getCollection(wareDT, setNameDT);
		Short sortIndex = 1;

		if (presDocsVDTCol != null) {
			for (Instance presDocVDT : presDocsVDTCol) {
				Instance presDocDT = ctx.getTypeFactory().getType(presDocType).newInstance();

				Util.setStringFromVDT(presDocDT, Util.get(presDocVDT, "docKindCode.code"), "PrDocumentModeCode.code", 5);
				Util.setStringFromVDT(presDocDT, Util.get(presDocVDT, "docName"), "prDocumentName", 250);
				Util.set(presDocDT, Util.get(presDocVDT, "docId"), "prDocumentNumber");
				Util.set(presDocDT, Util.get(presDocVDT, "docCreationDate"), "prDocumentDate");
				Util.set(presDocDT, Util.get(presDocVDT, "docStartDate"), "prDocumentDateOn");
				Util.set(presDocDT, Util.get(presDocVDT, "docEndDate"), "prDocumentDateOff");
				Util.set(presDocDT, Util.get(presDocVDT, "docEndDate"), "prDocumentDateOff");
				String indicationMark = (String) Util.get(presDocVDT, "docPresentingCode");
				if (indicationMark != null) {
					try {
						Integer mark = Integer.parseInt(indicationMark);
						Util.set(presDocDT, mark, "providingIndicationMark");
					} catch (NumberFormatException e) {
						System.err.print(e);
					}
				}
				Util.set(presDocDT, sortIndex, "sortIndex");
				sortIndex++;
				presDocsDTCol.add(presDocDT);
			}
		}
	}

}
