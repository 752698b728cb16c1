/*
 * Prepares the input for an XML report over records of one type: it gathers the selected instances
 * into a CollectionForm and builds a two-level tree of report elements, each carrying an on/off
 * flag. process runs once per request. It first reloads the dtreport properties into the prop
 * field. When ids are present it then stores the selection in the session under
 * _types_to_xmlreport_. Last, it stores the freshly built tree under elements. fillElement fixes
 * the tree's shape and numbering in source order and asks getPropertyNotNull for every node's
 * flag, so both helpers depend on process having assigned prop first.
 */
package com.torvaren.customs.activity.dt.xmlreport;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.PropertiesUtil;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

/**
 * An Activity whose public entry point is process. It returns nothing to the caller: its whole
 * effect is the two session objects it writes. It keeps state between calls only in prop, and each
 * call overwrites that field before anything reads it.
 */
public class ExportXmlReport implements Activity {

	/**
	 * Settings read from the dtreport properties set, assigned at the start of every process call
	 * and read by getPropertyNotNull. The field is null until the first call, and
	 * getPropertyNotNull dereferences it without a check, so fillElement must only run after
	 * process has assigned it.
	 */
	private Properties prop;

	/**
	 * Handles one request in a fixed order. Properties are loaded first, the optional selection is
	 * stored next, and the element tree is built last, because fillElement reads prop. If any step
	 * throws, the exception leaves the method through its throws clause and the later session
	 * writes do not happen, so elements keeps whatever value it had before.
	 */
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {

		// Loaded again on every call rather than once, so each request builds its flags from the
		// properties returned at that moment. A change to the dtreport settings can therefore show
		// up on the next request without a new instance.
		prop = PropertiesUtil.load("dtreport");

		// Every value of the repeated iid parameter, or null when the request carries none; the
		// null case skips the whole selection block below.
		String[] iid = param.getParameterValues("iid");
		// Names the type that the ids belong to. It is read on every call but used only inside the
		// iid block.
		String typeName = param.getParameterValue("typeName");

		// Without ids this call neither replaces nor removes _types_to_xmlreport_, so a selection
		// stored by an earlier request in the same session stays in place. Only elements is
		// refreshed in that case.
		if (iid != null) {
			// Collects the found instances in the order the ids arrived. An empty iid array leaves
			// the list empty, and a CollectionForm is still built and stored for it.
			List<Instance> li = new ArrayList<Instance>();
			// The type is resolved once and reused for every id, so all ids in one request are
			// looked up within this single type.
			Type t = ctx.getTypeFactory().getType(typeName);
			// One lookup per id, in request order; the loop never sorts the ids or removes
			// duplicates.
			for (String i : iid) {
				// Each id must parse as a decimal long. A value such as 12a or an empty string
				// makes Long.parseLong throw NumberFormatException, which escapes process and also
				// skips storing elements. An id sent twice is looked up twice and, if found,
				// appears twice in the list.
				Instance ii = t.getInstance(Long.parseLong(i));
				// Ids without a matching instance are dropped silently, so the list can be shorter
				// than iid. For ids 5, 7 and 9 where 7 has no instance, the list holds the
				// instances for 5 and 9 only.
				if (ii != null)
					li.add(ii);
			}
			// Pairs the collected instances with their type, so the stored value carries both the
			// rows and the type they belong to. The form is built even when no id matched and the
			// list is empty.
			CollectionForm cf = new CollectionForm(li, t);

			// A new selection replaces any earlier one under this key. Later steps that build the
			// report read the selection from here, not from the request.
			ctx.putSessionObject("_types_to_xmlreport_", cf);
		}

		// A new tree is built on every call and replaces the previous session value, so its flags
		// always match the properties loaded at the start of this call, even when no ids were
		// sent.
		ctx.putSessionObject("elements", fillElement());
	}

	/**
	 * Turns one property into an on/off flag: true only when the key exists and its value is
	 * exactly the text 1. A missing key, an empty value, 0, true or 01 all give false. Keys are
	 * matched exactly and case-sensitively, so substitute and Substitute are separate settings
	 * with separate answers.
	 */
	private boolean getPropertyNotNull(String name) {
		// The null check has to come first: calling equals on the value of a missing key would
		// throw NullPointerException, and that would abort the whole tree build.
		if (prop.getProperty(name) == null) {
			return false;
		} else {
			// Only an exact match with 1 counts, because equals compares the whole string. Any
			// other text, including 1 with extra characters around it, gives false.
			return prop.getProperty(name).equals("1");
		}
	}

	/**
	 * Builds the report tree: an unnamed root holding one group node per section, and each group
	 * holding its leaf fields. Every constructor call gets four arguments in the same order: a
	 * label, a key, the flag from getPropertyNotNull and a sequential id string. Nodes are created
	 * strictly in source order, so each node's id depends on every node created before it, and the
	 * whole layout is rebuilt from scratch on each call.
	 */
	private Element fillElement() {

		// Single counter shared by groups and leaves. Each String.valueOf(i++) passes the current
		// value and then increments, so across the whole method the ids run from 0 to 479 with no
		// gaps. Inserting, removing or moving any entry shifts the id of every entry after it, so
		// an id saved from an older tree will then point to a different node.
		int i = 0;
		// The root is built with the no-argument constructor and takes nothing from the counter,
		// so numbering starts at the first group instead of the root.
		Element decl = new Element();
		// Java evaluates constructor arguments left to right, so a group takes its id before any
		// of its leaves are created. Here decl1 receives 0 and its first leaf receives 1. In
		// almost every entry the key argument and the property name read for the flag are the same
		// string.
		Element decl1 = new Element("Общая информация по ДТ", "decl1", getPropertyNotNull("decl1"),
				String.valueOf(i++));
		// Every group is attached directly to the root, and every leaf to the group it follows, so
		// the tree never goes more than two levels below the root. Each group is attached before
		// its leaves are added.
		decl.add(decl1);
		// A key that contains a dot, such as CustomsMode.code or ware.deliveryTerms.code, is
		// looked up as that whole literal property name, not as a nested path. This first group
		// holds 18 leaves, ids 1 to 18.
		decl1.add(new Element("Рег. номер корректируемого документа", "CorrectionRegNum",
				getPropertyNotNull("CorrectionRegNum"), String.valueOf(i++)));
		decl1.add(
				new Element("Вид корректировки", "CorrectionKind", getPropertyNotNull("CorrectionKind"), String.valueOf(i++)));
		decl1.add(new Element("Исходящий номер регистрации документа", "outNumber", getPropertyNotNull("outNumber"),
				String.valueOf(i++)));
		decl1.add(new Element("Дата составления ДТ", "declarationDate", getPropertyNotNull("declarationDate"),
				String.valueOf(i++)));
		decl1.add(new Element("A. Регистрационный номер", "regNumA", getPropertyNotNull("regNumA"), String.valueOf(i++)));
		decl1.add(new Element("C. Регистрационный номер выпуска", "regNumC", getPropertyNotNull("regNumC"),
				String.valueOf(i++)));
		decl1.add(new Element("ЛНП инспектора", "InspLNP", getPropertyNotNull("InspLNP"), String.valueOf(i++)));
		decl1.add(new Element("Дата выпуска", "dateC", getPropertyNotNull("dateC"), String.valueOf(i++)));
		decl1.add(new Element("Тип перемещения", "customsProcedure", getPropertyNotNull("customsProcedure"),
				String.valueOf(i++)));
		decl1.add(new Element("Код таможенной процедуры", "CustomsMode.code", getPropertyNotNull("CustomsMode.code"),
				String.valueOf(i++)));
		decl1.add(new Element("Признак использования ДТ в форме электронного документа", "ElectronicDocumentSign",
				getPropertyNotNull("ElectronicDocumentSign"), String.valueOf(i++)));
		decl1.add(new Element("Код особенности декларирования товаров", "DeclarationKind.code",
				getPropertyNotNull("DeclarationKind.code"), String.valueOf(i++)));
		decl1.add(new Element("Код использования документов в качестве таможенной декларации", "docUsageCode",
				getPropertyNotNull("docUsageCode"), String.valueOf(i++)));
		decl1.add(new Element("Код характера сделки", "dealOperation.code", getPropertyNotNull("dealOperation.code"),
				String.valueOf(i++)));
		decl1.add(new Element("Код особенности сделки (договора)", "DealFeature.code",
				getPropertyNotNull("DealFeature.code"), String.valueOf(i++)));
		decl1.add(new Element("Код условий поставки", "ware.deliveryTerms.code", getPropertyNotNull("ware.deliveryTerms.code"),
				String.valueOf(i++)));
		decl1.add(new Element("Код вида поставки товаров", "ware.deliveryTermsRB.code",
				getPropertyNotNull("ware.deliveryTermsRB.code"), String.valueOf(i++)));
		decl1.add(new Element("Название географического пункта", "deliveryPlace", getPropertyNotNull("deliveryPlace"),
				String.valueOf(i++)));

		// Sender group, id 19, with 13 leaves from 20 to 32. The property sender sets only the
		// group's own flag. Each leaf reads its own key, so setting sender to 1 does not turn on
		// sender.name or any other child.
		Element sender = new Element("Отправитель (2)", "sender", getPropertyNotNull("sender"), String.valueOf(i++));
		decl.add(sender);
		sender.add(new Element("См. графу (№14)", "senderDeclarantEqualFlag", getPropertyNotNull("senderDeclarantEqualFlag"),
				String.valueOf(i++)));
		sender.add(new Element("Буквенный код страны", "senderOrgRegCountryCode.alpha2", getPropertyNotNull("senderOrgRegCountryCode.alpha2"),
				String.valueOf(i++)));
		sender.add(new Element("Краткое наименование страны", "senderOrgRegCountryCode.short", getPropertyNotNull("senderOrgRegCountryCode.short"),
				String.valueOf(i++)));
		sender.add(new Element("Цифровой код страны", "senderOrgRegCountryCode.code", getPropertyNotNull("senderOrgRegCountryCode.code"),
				String.valueOf(i++)));
		sender.add(new Element("Уникальный номер", "sender.uniqueNumber", getPropertyNotNull("sender.uniqueNumber"),
				String.valueOf(i++)));
		sender.add(new Element("УНП", "sender.code", getPropertyNotNull("sender.code"), String.valueOf(i++)));
		sender.add(new Element("Наименование", "sender.name", getPropertyNotNull("sender.name"), String.valueOf(i++)));
		sender.add(new Element("Почтовый индекс", "sender.postalCode", getPropertyNotNull("sender.postalCode"),
				String.valueOf(i++)));
		sender.add(new Element("Наименование региона", "sender.region", getPropertyNotNull("sender.region"),
				String.valueOf(i++)));
		sender.add(new Element("Город/Населенный пункт", "sender.city", getPropertyNotNull("sender.city"),
				String.valueOf(i++)));
		sender.add(new Element("Улица", "sender.streetHouse", getPropertyNotNull("sender.streetHouse"),
				String.valueOf(i++)));
		sender.add(new Element("Номер дома", "sender.house", getPropertyNotNull("sender.house"), String.valueOf(i++)));
		sender.add(new Element("Номер помещения", "sender.room", getPropertyNotNull("sender.room"), String.valueOf(i++)));

		// Contacts group, id 33, with leaves 34 to 36. Its flag is read from the property
		// contancts, the same string that is passed as its key.
		Element contacts = new Element("Контакты (общие)", "contancts", getPropertyNotNull("contancts"), String.valueOf(i++));
		decl.add(contacts);
		contacts.add(
				new Element("Код вида связи", "contact.code", getPropertyNotNull("contact.code"), String.valueOf(i++)));
		contacts.add(new Element("Номер", "contact.contact", getPropertyNotNull("contact.contact"), String.valueOf(i++)));
		contacts.add(
				new Element("Наименование вида связи", "contact.name", getPropertyNotNull("contact.name"), String.valueOf(i++)));

		// Recipient group, id 37, with leaves 38 to 50. It follows the sender layout field for
		// field, but every key carries the recipient prefix, so the two sections are switched on
		// independently.
		Element recipient = new Element("Получатель (9)", "recipient", getPropertyNotNull("recipient"),
				String.valueOf(i++));
		decl.add(recipient);
		recipient.add(new Element("См. графу (№14)", "recipientDeclarantEqualFlag",
				getPropertyNotNull("recipientDeclarantEqualFlag"), String.valueOf(i++)));
		recipient.add(new Element("Буквенный код страны", "recipientOrgRegCountryCode.alpha2",
				getPropertyNotNull("recipientOrgRegCountryCode.alpha2"), String.valueOf(i++)));
		recipient.add(new Element("Краткое наименование страны", "recipientOrgRegCountryCode.short",
				getPropertyNotNull("recipientOrgRegCountryCode.short"), String.valueOf(i++)));
		recipient.add(new Element("Цифровой код страны", "recipientOrgRegCountryCode.code",
				getPropertyNotNull("recipientOrgRegCountryCode.code"), String.valueOf(i++)));
		recipient.add(new Element("Уникальный номер", "recipient.uniqueNumber", getPropertyNotNull("recipient.uniqueNumber"),
				String.valueOf(i++)));
		recipient.add(new Element("УНП", "recipient.code", getPropertyNotNull("recipient.code"), String.valueOf(i++)));
		recipient.add(new Element("Наименование", "recipient.name", getPropertyNotNull("recipient.name"), String.valueOf(i++)));
		recipient.add(new Element("Почтовый индекс", "recipient.postalCode", getPropertyNotNull("recipient.postalCode"),
				String.valueOf(i++)));
		recipient.add(new Element("Наименование региона", "recipient.region", getPropertyNotNull("recipient.region"),
				String.valueOf(i++)));
		recipient.add(new Element("Город/Населенный пункт", "recipient.city", getPropertyNotNull("recipient.city"),
				String.valueOf(i++)));
		recipient.add(new Element("Улица", "recipient.streetHouse", getPropertyNotNull("recipient.streetHouse"),
				String.valueOf(i++)));
		recipient.add(new Element("Номер дома", "recipient.house", getPropertyNotNull("recipient.house"), String.valueOf(i++)));
		recipient.add(
				new Element("Номер помещения", "recipient.room", getPropertyNotNull("recipient.room"), String.valueOf(i++)));

		// Declarant group, id 51. It has no equal-flag leaf and no unique-number leaf, so it holds
		// 11 leaves, 52 to 62, where sender and recipient each hold 13.
		Element declarant = new Element("Декларант (14)", "declarant", getPropertyNotNull("declarant"),
				String.valueOf(i++));
		decl.add(declarant);
		declarant.add(new Element("Буквенный код страны", "declarantOrgRegCountryCode.alpha2",
				getPropertyNotNull("declarantOrgRegCountryCode.alpha2"), String.valueOf(i++)));
		declarant.add(new Element("Краткое наименование страны", "declarantOrgRegCountryCode.short",
				getPropertyNotNull("declarantOrgRegCountryCode.short"), String.valueOf(i++)));
		declarant.add(new Element("Цифровой код страны", "declarantOrgRegCountryCode.code",
				getPropertyNotNull("declarantOrgRegCountryCode.code"), String.valueOf(i++)));
		declarant.add(new Element("УНП", "declarant.code", getPropertyNotNull("declarant.code"), String.valueOf(i++)));
		declarant.add(new Element("Наименование", "declarant.name", getPropertyNotNull("declarant.name"), String.valueOf(i++)));
		declarant.add(new Element("Почтовый индекс", "declarant.postalCode", getPropertyNotNull("declarant.postalCode"),
				String.valueOf(i++)));
		declarant.add(new Element("Наименование региона", "declarant.region", getPropertyNotNull("declarant.region"),
				String.valueOf(i++)));
		declarant.add(new Element("Город/Населенный пункт", "declarant.city", getPropertyNotNull("declarant.city"),
				String.valueOf(i++)));
		declarant.add(new Element("Улица", "declarant.streetHouse", getPropertyNotNull("declarant.streetHouse"),
				String.valueOf(i++)));
		declarant.add(
				new Element("Номер дома", "declarant.house", getPropertyNotNull("declarant.house"), String.valueOf(i++)));
		declarant.add(
				new Element("Номер помещения", "declarant.room", getPropertyNotNull("declarant.room"), String.valueOf(i++)));

		// Group id 63 with four leaves, 64 to 67: one registration-number leaf followed by three
		// country leaves keyed declarantUeoCountry.
		Element declarantUeo = new Element("Документ, подтверждающий включение лица в реестр УЭО", "declarantUeo",
				getPropertyNotNull("declarantUeo"), String.valueOf(i++));
		decl.add(declarantUeo);
		declarantUeo.add(new Element("Регистрационный номер УЭО", "declarantRegistrationNumber.licenseNumber",
				getPropertyNotNull("declarantRegistrationNumber.licenseNumber"), String.valueOf(i++)));
		declarantUeo.add(new Element("Буквенный код страны", "declarantUeoCountry.alpha2",
				getPropertyNotNull("declarantUeoCountry.alpha2"), String.valueOf(i++)));
		declarantUeo.add(new Element("Краткое наименование страны", "declarantUeoCountry.short",
				getPropertyNotNull("declarantUeoCountry.short"), String.valueOf(i++)));
		declarantUeo.add(new Element("Цифровой код страны", "declarantUeoCountry.code",
				getPropertyNotNull("declarantUeoCountry.code"), String.valueOf(i++)));

		// Payer group, id 68, with 12 leaves from 69 to 80, laid out like the declarant block plus
		// a leading equal-flag leaf.
		Element payer = new Element("Лицо, ответственное за фин. урегулирование (9)", "payer", getPropertyNotNull("payer"),
				String.valueOf(i++));
		decl.add(payer);
		payer.add(new Element("См. графу (№14)", "payerDeclarantEqualFlag", getPropertyNotNull("payerDeclarantEqualFlag"),
				String.valueOf(i++)));
		payer.add(new Element("Буквенный код страны", "payerOrgRegCountryCode.alpha2",
				getPropertyNotNull("payerOrgRegCountryCode.alpha2"), String.valueOf(i++)));
		payer.add(new Element("Краткое наименование страны", "payerOrgRegCountryCode.short",
				getPropertyNotNull("payerOrgRegCountryCode.short"), String.valueOf(i++)));
		payer.add(new Element("Цифровой код страны", "payerOrgRegCountryCode.code",
				getPropertyNotNull("payerOrgRegCountryCode.code"), String.valueOf(i++)));
		payer.add(new Element("УНП", "payer.code", getPropertyNotNull("payer.code"), String.valueOf(i++)));
		payer.add(new Element("Наименование", "payer.name", getPropertyNotNull("payer.name"), String.valueOf(i++)));
		payer.add(new Element("Почтовый индекс", "payer.postalCode", getPropertyNotNull("payer.postalCode"),
				String.valueOf(i++)));
		payer.add(new Element("Нименование региона", "payer.region", getPropertyNotNull("payer.region"), String.valueOf(i++)));
		payer.add(new Element("Город/Населенный пункт", "payer.city", getPropertyNotNull("payer.city"), String.valueOf(i++)));
		payer.add(new Element("Улица", "payer.streetHouse", getPropertyNotNull("payer.streetHouse"), String.valueOf(i++)));
		payer.add(new Element("Номер дома", "payer.house", getPropertyNotNull("payer.house"), String.valueOf(i++)));
		payer.add(new Element("Номер помещения", "payer.room", getPropertyNotNull("payer.payerOrgRoomNumber"),
				String.valueOf(i++)));

		// Filler group, id 81, with 17 leaves from 82 to 98. The attorney leaf has no filler
		// prefix, so its flag comes from the plain attorney property.
		Element filler = new Element("Место и дата (54)  Документ, удостоверяющий личность", "filler",
				getPropertyNotNull("filler"), String.valueOf(i++));
		decl.add(filler);
		filler.add(new Element("Буквенный код страны", "fillerIdentityCardCountry.alpha2",
				getPropertyNotNull("fillerIdentityCardCountry.alpha2"), String.valueOf(i++)));
		filler.add(new Element("Краткое наименование страны", "fillerIdentityCardCountry.short",
				getPropertyNotNull("fillerIdentityCardCountry.short"), String.valueOf(i++)));
		filler.add(new Element("Цифровой код страны", "fillerIdentityCardCountry.code",
				getPropertyNotNull("fillerIdentityCardCountry.code"), String.valueOf(i++)));
		filler.add(new Element("Код вида документа", "fillerIdentityCard.code", getPropertyNotNull("fillerIdentityCard.code"),
				String.valueOf(i++)));
		filler.add(new Element("Краткое наименование документа", "fillerIdentityCard.name",
				getPropertyNotNull("fillerIdentityCard.name"), String.valueOf(i++)));
		filler.add(new Element("Номер", "filler.number", getPropertyNotNull("filler.number"), String.valueOf(i++)));
		filler.add(
				new Element("Дата выдачи", "filler.dateOfGrant", getPropertyNotNull("filler.dateOfGrant"), String.valueOf(i++)));
		filler.add(new Element("Дата истечения срока действия", "filler.dateOfGrantOff",
				getPropertyNotNull("filler.dateOfGrantOff"), String.valueOf(i++)));
		filler.add(new Element("Фамилия", "filler.surname", getPropertyNotNull("filler.surname"), String.valueOf(i++)));
		filler.add(new Element("Имя", "filler.name", getPropertyNotNull("filler.name"), String.valueOf(i++)));
		filler.add(new Element("Отчество", "filler.middleName", getPropertyNotNull("filler.middleName"), String.valueOf(i++)));
		filler.add(new Element("Должность", "filler.position", getPropertyNotNull("filler.position"), String.valueOf(i++)));
		filler.add(new Element("Доверенность / Устав", "attorney", getPropertyNotNull("attorney"), String.valueOf(i++)));
		filler.add(new Element("Номер документа, удостоверяющего полномочия/доверенности", "filler.prDocNumber",
				getPropertyNotNull("filler.prDocNumber"), String.valueOf(i++)));
		filler.add(new Element("Дата выдачи документа, удостоверяющего полномочия/доверенности", "filler.prDocDate",
				getPropertyNotNull("filler.prDocDate"), String.valueOf(i++)));
		filler.add(new Element("Срок действия доверенности", "filler.prDocDateOff",
				getPropertyNotNull("filler.prDocDateOff"), String.valueOf(i++)));
		filler.add(new Element("Номер квалификационного аттестата", "filler.certificateNumber",
				getPropertyNotNull("filler.certificateNumber"), String.valueOf(i++)));

		// Group id 99 with three leaves, 100 to 102. Two leaf keys start with fillerDT, which
		// makes them separate properties from the filler block's own filler-prefixed keys.
		Element customsRepresentative = new Element("Таможенный представитель", "customsRepresentative",
				getPropertyNotNull("customsRepresentative"), String.valueOf(i++));
		decl.add(customsRepresentative);
		customsRepresentative.add(new Element("Номер договора", "fillerDTContractNumber",
				getPropertyNotNull("fillerDTContractNumber"), String.valueOf(i++)));
		customsRepresentative.add(new Element("Дата договора", "fillerDTContractDate",
				getPropertyNotNull("fillerDTContractDate"), String.valueOf(i++)));
		customsRepresentative.add(new Element("Реестр", "fillerDTCertificateNumber.licenseNumber",
				getPropertyNotNull("fillerDTCertificateNumber.licenseNumber"), String.valueOf(i++)));

		// Trade country group, id 103, with leaves 104 to 106. Its leaf keys begin with an
		// upper-case T, so TradeCountry.alpha2 and the group key tradeCountry are different
		// properties.
		Element tradeCountry = new Element("Торгующая страна", "tradeCountry", getPropertyNotNull("tradeCountry"),
				String.valueOf(i++));
		decl.add(tradeCountry);
		tradeCountry.add(
				new Element("Буквенный код страны", "TradeCountry.alpha2", getPropertyNotNull("TradeCountry.alpha2"), String.valueOf(i++)));
		tradeCountry.add(new Element("Цифровой код страны", "TradeCountry.code", getPropertyNotNull("TradeCountry.code"),
				String.valueOf(i++)));
		tradeCountry.add(new Element("Код адм.- тер. деления торгующей страны", "TradeCountryRegion.code",
				getPropertyNotNull("TradeCountryRegion.code"), String.valueOf(i++)));

		// The dispatch, destination and origin country groups share one three-leaf layout and take
		// ids 107, 111 and 115, each followed directly by its three leaves.
		Element dispatchCountry = new Element("Страна отправления", "dispatchCountry", getPropertyNotNull("dispatchCountry"),
				String.valueOf(i++));
		decl.add(dispatchCountry);
		dispatchCountry.add(new Element("Буквенный код страны", "DispatchCountry.alpha2",
				getPropertyNotNull("DispatchCountry.alpha2"), String.valueOf(i++)));
		dispatchCountry.add(new Element("Краткое наименование страны", "DispatchCountry.short",
				getPropertyNotNull("DispatchCountry.short"), String.valueOf(i++)));
		dispatchCountry.add(new Element("Цифровой код страны", "DispatchCountry.code",
				getPropertyNotNull("DispatchCountry.code"), String.valueOf(i++)));

		Element destinationCountry = new Element("Страна назначения", "destinationCountry",
				getPropertyNotNull("destinationCountry"), String.valueOf(i++));
		decl.add(destinationCountry);
		destinationCountry.add(new Element("Буквенный код страны", "DestinationCountry.alpha2",
				getPropertyNotNull("DestinationCountry.alpha2"), String.valueOf(i++)));
		destinationCountry.add(new Element("Краткое наименование страны", "DestinationCountry.short",
				getPropertyNotNull("DestinationCountry.short"), String.valueOf(i++)));
		destinationCountry.add(new Element("Цифровой код страны", "DestinationCountry.code",
				getPropertyNotNull("DestinationCountry.code"), String.valueOf(i++)));

		Element origCountry = new Element("Страна происхождения", "origCountry", getPropertyNotNull("origCountry"),
				String.valueOf(i++));
		decl.add(origCountry);
		origCountry.add(new Element("Буквенный код страны", "originCountry.alpha2",
				getPropertyNotNull("originCountry.alpha2"), String.valueOf(i++)));
		origCountry.add(new Element("Краткое наименование страны", "originCountry.short",
				getPropertyNotNull("originCountry.short"), String.valueOf(i++)));
		origCountry.add(new Element("Цифровой код страны", "originCountry.code",
				getPropertyNotNull("originCountry.code"), String.valueOf(i++)));

		// Currency group, id 119, with leaves 120 to 122. The last leaf, totalCost, has no
		// currency prefix, so its flag comes from the plain totalCost property.
		Element currency = new Element("Валюта и общая фактурная стоимость товаров (№22)", "currency",
				getPropertyNotNull("currency"), String.valueOf(i++));
		decl.add(currency);
		currency.add(new Element("Буквенный код валюты", "currency.alpha3", getPropertyNotNull("currency.alpha3"),
				String.valueOf(i++)));
		currency.add(
				new Element("Цифровой код валюты", "currency.code", getPropertyNotNull("currency.code"), String.valueOf(i++)));
		currency.add(new Element("Общая фактурная стоимость товаров", "totalCost", getPropertyNotNull("totalCost"),
				String.valueOf(i++)));

		// Group id 123 with leaves 124 to 126. Its amount leaf comes first, before the two
		// currency code leaves.
		Element currencyTotal = new Element("Валюта итоговой (общей) суммы", "currencyTotal",
				getPropertyNotNull("currencyTotal"), String.valueOf(i++));
		decl.add(currencyTotal);
		currencyTotal.add(new Element("Итоговая(общая) сумма", "totalAmount", getPropertyNotNull("totalAmount"),
				String.valueOf(i++)));
		currencyTotal.add(new Element("Буквенный код валюты", "currencyTotalAmount.alpha3",
				getPropertyNotNull("currencyTotalAmount.alpha3"), String.valueOf(i++)));
		currencyTotal.add(new Element("Цифровой код валюты", "currencyTotalAmount.code",
				getPropertyNotNull("currencyTotalAmount.code"), String.valueOf(i++)));

		// Currency rate group, id 127. It has only two leaves, 128 and 129, so the next group
		// starts at 130.
		Element currencyRate = new Element("Курсы валют (№23)", "currencyRate", getPropertyNotNull("currencyRate"),
				String.valueOf(i++));
		decl.add(currencyRate);
		currencyRate.add(new Element("Количество валюты", "currencyRatio", getPropertyNotNull("currencyRatio"),
				String.valueOf(i++)));
		currencyRate.add(new Element("Курс валюты", "currencyExchange.currency", getPropertyNotNull("currencyExchange.currency"),
				String.valueOf(i++)));

		// Group id 130 with leaves 131 to 133. The leaf key customCost is a different property
		// from ware.customCost in the goods block and from preceding.customCost in the
		// preceding-document block.
		Element commonCustomsCost = new Element("Общая таможенная стоимость", "commonCustomsCost",
				getPropertyNotNull("commonCustomsCost"), String.valueOf(i++));
		decl.add(commonCustomsCost);
		commonCustomsCost.add(new Element("Общая таможенная стоимость (№12)", "customCost", getPropertyNotNull("customCost"),
				String.valueOf(i++)));
		commonCustomsCost.add(new Element("Буквенный код валюты", "CustCostCurrencyCode.alpha3",
				getPropertyNotNull("CustCostCurrencyCode.alpha3"), String.valueOf(i++)));
		commonCustomsCost.add(new Element("Общие корректировки таможенной стоимости", "anotherCorrections",
				getPropertyNotNull("anotherCorrections"), String.valueOf(i++)));

		// Group id 134 with two currency leaves, 135 and 136.
		Element totalCustomsCost = new Element(
				"Общая таможенная стоимость товара, перемещаемого через границу ЕАЭС", "totalCustomsCost",
				getPropertyNotNull("totalCustomsCost"), String.valueOf(i++));
		decl.add(totalCustomsCost);
		totalCustomsCost.add(new Element("Буквенный код валюты", "currencyTotalCustomCost.alpha3",
				getPropertyNotNull("currencyTotalCustomCost.alpha3"), String.valueOf(i++)));
		totalCustomsCost.add(new Element("Цифровой код валюты", "currencyTotalCustomCost.code",
				getPropertyNotNull("currencyTotalCustomCost.code"), String.valueOf(i++)));

		// Group deck2, id 137, with 15 leaves from 138 to 152. Exchange rates, sheet and item
		// counts and inland transport fields all sit here under the single group flag read from
		// deck2.
		Element deck2 = new Element("Курсы валют и другая информация ДТ", "deck2", getPropertyNotNull("deck2"),
				String.valueOf(i++));
		decl.add(deck2);
		deck2.add(
				new Element("Дата применения ставки", "applyRateDate", getPropertyNotNull("applyRateDate"), String.valueOf(i++)));

		deck2.add(new Element("Курс доллара США", "currencyExchangeUSD.currency", getPropertyNotNull("currencyExchangeUSD.currency"),
				String.valueOf(i++)));
		deck2.add(new Element("Курс ЕВРО", "currencyExchangeEUR.currency", getPropertyNotNull("currencyExchangeEUR.currency"),
				String.valueOf(i++)));
		deck2.add(new Element("Курс ЕВРО на дату подачи", "currencyExchangeEUROnDeclDate.currency",
				getPropertyNotNull("currencyExchangeEUROnDeclDate.currency"), String.valueOf(i++)));
		deck2.add(new Element("Код языка заполнения документа", "LanguageCUESAD.alpha2",
				getPropertyNotNull("LanguageCUESAD.alpha2"), String.valueOf(i++)));
		deck2.add(new Element("Спецификация (№4)", "specificationCount", getPropertyNotNull("specificationCount"),
				String.valueOf(i++)));
		deck2.add(new Element("Общее количество листов представленных спецификаций", "specListCount",
				getPropertyNotNull("specListCount"), String.valueOf(i++)));
		deck2.add(new Element("Количество мест (№6)", "placeCount", getPropertyNotNull("placeCount"), String.valueOf(i++)));
		deck2.add(new Element("Признак контейнера (№19)", "ContainerIndicator",
				getPropertyNotNull("ContainerIndicator"), String.valueOf(i++)));
		deck2.add(new Element("Всего наименований товаров (№5)", "wareAmount", getPropertyNotNull("wareAmount"),
				String.valueOf(i++)));
		deck2.add(new Element("Количество листов ДТ (№3)", "totalSheetCount", getPropertyNotNull("totalSheetCount"),
				String.valueOf(i++)));
		deck2.add(new Element("Код вида транспорта внутри страны", "DATransport.code",
				getPropertyNotNull("DATransport.code"), String.valueOf(i++)));
		deck2.add(new Element("Буквенный код страны", "DATransportNationality.alpha2",
				getPropertyNotNull("DATransportNationality.alpha2"), String.valueOf(i++)));
		deck2.add(new Element("Цифровой код страны", "DATransportNationality.code",
				getPropertyNotNull("DATransportNationality.code"), String.valueOf(i++)));
		deck2.add(new Element("Количество транспортных средств внутри страны", "transportMeansQuantity",
				getPropertyNotNull("transportMeansQuantity"), String.valueOf(i++)));

		// Group id 153 with leaves 154 to 156. Two of its leaf keys start with customsCountry, but
		// as whole strings they differ from the key of the later customsCountry group.
		Element borderCustoms = new Element("Органы въезда/выезда", "borderCustoms", getPropertyNotNull("borderCustoms"),
				String.valueOf(i++));
		decl.add(borderCustoms);
		borderCustoms.add(new Element("Код таможенного органа", "borderCustoms.customsOffice.code",
				getPropertyNotNull("borderCustoms.customsOffice.code"), String.valueOf(i++)));
		borderCustoms.add(new Element("Буквенный код страны", "customsCountry.alpha2",
				getPropertyNotNull("customsCountry.alpha2"), String.valueOf(i++)));
		borderCustoms.add(new Element("Цифровой кдо страны", "customsCountry.code", getPropertyNotNull("customsCountry.code"),
				String.valueOf(i++)));

		// Goods location group, id 157, with leaves 158 to 160. Its customs office leaf is keyed
		// wareLocation.customsOffice.code, which is separate from
		// borderCustoms.customsOffice.code.
		Element wareLocation = new Element("Местонахождение товаров (№30)", "wareLocation",
				getPropertyNotNull("wareLocation"), String.valueOf(i++));
		decl.add(wareLocation);
		wareLocation.add(new Element("Код места нахождения товаров", "informationType.code",
				getPropertyNotNull("informationType.code"), String.valueOf(i++)));
		wareLocation.add(new Element("Номер зоны таможенного контроля", "location.licenseNumber",
				getPropertyNotNull("location.licenseNumber"), String.valueOf(i++)));
		wareLocation.add(new Element("Код таможенного органа", "wareLocation.customsOffice.code",
				getPropertyNotNull("wareLocation.customsOffice.code"), String.valueOf(i++)));

		// Group id 161 with leaves 162 and 163, keyed customsCountryCode, so its settings do not
		// overlap with the customsCountry leaves of the border group.
		Element customsCountry = new Element("Страна таможенного органа", "customsCountry",
				getPropertyNotNull("customsCountry"), String.valueOf(i++));
		decl.add(customsCountry);
		customsCountry.add(new Element("Буквенный код страны", "customsCountryCode.alpha2",
				getPropertyNotNull("customsCountryCode.alpha2"), String.valueOf(i++)));
		customsCountry.add(new Element("Цифровой код страны", "customsCountryCode.code",
				getPropertyNotNull("customsCountryCode.code"), String.valueOf(i++)));

		// Group id 164 with leaves 165 to 167. The keys repeat the group name as a prefix, for
		// example wareLocationCountry.country.alpha2.
		Element wareLocationCountry = new Element("Страна местонахождения товаров", "wareLocationCountry",
				getPropertyNotNull("wareLocationCountry"), String.valueOf(i++));
		decl.add(wareLocationCountry);
		wareLocationCountry.add(new Element("Буквенный код страны", "wareLocationCountry.country.alpha2",
				getPropertyNotNull("wareLocationCountry.country.alpha2"), String.valueOf(i++)));
		wareLocationCountry.add(new Element("Краткое наименование страны", "wareLocationCountry.country.short",
				getPropertyNotNull("wareLocationCountry.country.short"), String.valueOf(i++)));
		wareLocationCountry.add(new Element("Цифровой код страны", "wareLocationCountry.country.code",
				getPropertyNotNull("wareLocationCountry.country.code"), String.valueOf(i++)));

		// Goods address group, id 168, with leaves 169 to 173. These leaf keys (region, city,
		// streetHouse, house, room) carry no prefix, so they are the exact properties read,
		// separate from sender.region or payer.city.
		Element wareL2 = new Element("Адрес местонахождения товаров", "wareL2", getPropertyNotNull("wareL2"),
				String.valueOf(i++));
		decl.add(wareL2);
		wareL2.add(new Element("Наименование региона", "region", getPropertyNotNull("region"), String.valueOf(i++)));
		wareL2.add(new Element("Город/Населенный пункт", "city", getPropertyNotNull("city"), String.valueOf(i++)));
		wareL2.add(new Element("Улица, номер дома, номер офиса", "streetHouse", getPropertyNotNull("streetHouse"),
				String.valueOf(i++)));
		wareL2.add(new Element("Номер дома", "house", getPropertyNotNull("house"), String.valueOf(i++)));
		wareL2.add(new Element("Номер помещения", "room", getPropertyNotNull("room"), String.valueOf(i++)));

		// Group id 174 with leaves 175 and 176. Their keys carry the transportNationality prefix,
		// so they are distinct from the unprefixed transportRecord keys of the border block.
		Element transportNationality = new Element(
				"Идентификация транспортных средств при отправлении (№18)", "transportNationality",
				getPropertyNotNull("transportNationality"), String.valueOf(i++));
		decl.add(transportNationality);
		transportNationality.add(new Element("Номер шасси (VIN)", "transportNationality.transportRecord.vin",
				getPropertyNotNull("transportNationality.transportRecord.vin"), String.valueOf(i++)));
		transportNationality.add(
				new Element("Номер транспортного средства (вагона)", "transportNationality.transportRecord.transportIdentifier",
						getPropertyNotNull("transportNationality.transportRecord.transportIdentifier"), String.valueOf(i++)));

		// Group id 177 with leaves 178 and 179. The name transportMeansNatilonality is used as
		// given, both as the group key and as the prefix of its leaf keys.
		Element transportMeansNatilonality = new Element("Страна принадлежности транспортного средства",
				"transportMeansNatilonality", getPropertyNotNull("transportMeansNatilonality"), String.valueOf(i++));
		decl.add(transportMeansNatilonality);
		transportMeansNatilonality.add(new Element("Буквенный код страны", "transportMeansNatilonality.transportMeansNationality.alpha2",
				getPropertyNotNull("transportMeansNatilonality.transportMeansNationality.alpha2"), String.valueOf(i++)));
		transportMeansNatilonality.add(new Element("Цифровой код страны", "transportMeansNatilonality.transportMeansNationality.code",
				getPropertyNotNull("transportMeansNatilonality.transportMeansNationality.code"), String.valueOf(i++)));

		// This group takes id 180, and its two leaves take 181 and 182.
		Element deck3 = new Element("Вид и количество ТС на границе", "deck2", getPropertyNotNull("deck2"),
				String.valueOf(i++));
		decl.add(deck3);
		deck3.add(new Element("Код вида транспорта на границе (№25)", "BorderTransport.code",
				getPropertyNotNull("BorderTransport.code"), String.valueOf(i++)));
		deck3.add(new Element("Количество транспортных средств на границе", "borderTransportMeansQuantity",
				getPropertyNotNull("borderTransportMeansQuantity"), String.valueOf(i++)));

		// Group id 183 with two leaves, 184 and 185. Their keys start with upper-case
		// BorderTransportNationality, which makes them different properties from the lower-case
		// group key.
		Element borderTransportNationality = new Element("Страна назначения тр. ср. на границе", "borderTransportNationality",
				getPropertyNotNull("borderTransportNationality"), String.valueOf(i++));
		decl.add(borderTransportNationality);
		borderTransportNationality.add(new Element("Буквенный код страны", "BorderTransportNationality.alpha2",
				getPropertyNotNull("BorderTransportNationality.alpha2"), String.valueOf(i++)));
		borderTransportNationality.add(new Element("Цифровой код страны", "BorderTransportNationality.code",
				getPropertyNotNull("BorderTransportNationality.code"), String.valueOf(i++)));

		// Group id 186 with leaves 187 and 188. The key transportRecord.vin differs from
		// transportNationality.transportRecord.vin and from the plain vin key in the vehicle
		// block, so each VIN leaf is switched on by its own property.
		Element borderTransportMeans = new Element(
				"Идентификация транспортных средств на границе (№21)", "borderTransportMeans",
				getPropertyNotNull("borderTransportMeans"), String.valueOf(i++));
		decl.add(borderTransportMeans);
		borderTransportMeans.add(new Element("Номер шасси (VIN)", "transportRecord.vin",
				getPropertyNotNull("transportRecord.vin"), String.valueOf(i++)));
		borderTransportMeans.add(
				new Element("Номер транспортного средства (вагона)", "transportRecord.transportIdentifier",
						getPropertyNotNull("transportRecord.transportIdentifier"), String.valueOf(i++)));

		// Group id 189, whose two leaves take ids 190 and 191.
		Element borderTransportNationalityCountry = new Element("Код страны принадлежности транспортного средства",
				"borderTransportNationalityCountry", getPropertyNotNull("borderTransportNationalityCountry"),
				String.valueOf(i++));
		decl.add(borderTransportNationalityCountry);
		borderTransportNationalityCountry.add(new Element("Буквенный код страны",
				"borderTransportNationalityCountry.transportMeansNationality.alpha2",
				getPropertyNotNull("borderTransportNationalityCountry.transportMeansNationality.alpha2"), String.valueOf(i++)));
		borderTransportNationalityCountry.add(new Element("Цифровой код страны",
				".borderTransportNationalityCountry.transportMeansNationality.code",
				getPropertyNotNull("borderTransportNationalityCountry.transportMeansNationality.code"), String.valueOf(i++)));

		// Ware group, id 192, with only two leaves, 193 and 194. The bulk of the per-item goods
		// fields is in the separate wareL3 group further down.
		Element ware = new Element("Товарная часть", "ware", getPropertyNotNull("ware"), String.valueOf(i++));
		decl.add(ware);
		ware.add(new Element("Порядковый номер декларируемого товара", "wareNum", getPropertyNotNull("wareNum"),
				String.valueOf(i++)));
		ware.add(new Element("МПО/ЭКГ", "wareFeatures", getPropertyNotNull("wareFeatures"), String.valueOf(i++)));

		// Group id 195 with key originCountry and leaves 196 and 197 keyed
		// originCountry.country.alpha2 and .code. These differ from originCountry.alpha2 and its
		// siblings in the earlier origCountry group, so each block has its own settings.
		Element originCountry = new Element("Страна происх. (№34)", "originCountry", getPropertyNotNull("originCountry"),
				String.valueOf(i++));
		decl.add(originCountry);
		originCountry.add(new Element("Буквенный код страны", "originCountry.country.alpha2",
				getPropertyNotNull("originCountry.country.alpha2"), String.valueOf(i++)));
		originCountry.add(new Element("Цифровой код валюты", "originCountry.country.code",
				getPropertyNotNull("originCountry.country.code"), String.valueOf(i++)));

		// The largest group: id 198 with 52 leaves from 199 to 250. A field added or removed here
		// shifts the id of every later node, from the description group through the last payment
		// group.
		Element wareL3 = new Element("Сведения о товаре", "wareL3", getPropertyNotNull("wareL3"), String.valueOf(i++));
		decl.add(wareL3);
		wareL3.add(new Element("Код заявляемой таможенной процедуры", "MainCustomsModeCode.code",
				getPropertyNotNull("MainCustomsModeCode.code"), String.valueOf(i++)));
		wareL3.add(new Element("Код предшествующей таможенной процедуры", "PrecedingCustomsModeCode.code",
				getPropertyNotNull("PrecedingCustomsModeCode.code"), String.valueOf(i++)));
		wareL3.add(new Element("Код особенности перемещения товаров", "WareTransferFeature.code",
				getPropertyNotNull("WareTransferFeature.code"), String.valueOf(i++)));
		wareL3.add(
				new Element("Код товара по ТН ВЭД ЕАЭС", "ware.nomenclature.code", getPropertyNotNull("ware.nomenclature.code"), String.valueOf(i++)));
		wareL3.add(
				new Element("Запреты и ограничения (\"С\")", "additionalSign", getPropertyNotNull("additionalSign"), String.valueOf(i++)));
		wareL3.add(
				new Element("Интеллектуальная собственность (\"И\")", "intellectPropertySign", getPropertyNotNull("intellectPropertySign"), String.valueOf(i++)));
		wareL3.add(
				new Element("Код вида лицензируемого товара", "licenseKindCode", getPropertyNotNull("licenseKindCode"), String.valueOf(i++)));
		wareL3.add(new Element("Маркировка (\"М\")", "CIMSign", getPropertyNotNull("CIMSign"), String.valueOf(i++)));
		wareL3.add(new Element("Признак печати группы товаров (0 - не печатать)",
				"printMarkings", getPropertyNotNull("printMarkings"), String.valueOf(i++)));
		wareL3.add(new Element("Признак нанесения идентификационных знаков после выпуска", "CIMMarkingFlag",
				getPropertyNotNull("CIMMarkingFlag"), String.valueOf(i++)));
		wareL3.add(new Element("Количество идентификационных знаков", "CIMQuantity",
				getPropertyNotNull("CIMQuantity"), String.valueOf(i++)));
		wareL3.add(new Element("Количество мест", "pakageQuantity", getPropertyNotNull("pakageQuantity"), String.valueOf(i++)));
		wareL3.add(new Element("Вид грузовых мест", "rBCargoKind", getPropertyNotNull("rBCargoKind"), String.valueOf(i++)));
		wareL3.add(new Element("Количество акцизных марок", "exciseCount", getPropertyNotNull("exciseCount"), String.valueOf(i++)));
		wareL3.add(new Element("Дополнительная единица измерения (№41)", "unitAmount", getPropertyNotNull("unitAmount"),
				String.valueOf(i++)));
		wareL3.add(new Element("Наименование дополнительной единицы измерения", "unitAdd.short", getPropertyNotNull("unitAdd.short"),
				String.valueOf(i++)));
		wareL3.add(new Element("Код дополнительной единицы измерения (№ 41а)", "unitAdd.code", getPropertyNotNull("unitAdd.code"),
				String.valueOf(i++)));
		wareL3.add(new Element("Количество товара в специфических единицах измерения", "quantity",
				getPropertyNotNull("quantity"), String.valueOf(i++)));
		wareL3.add(
				new Element("Краткое наименование специфической единицы измерения", "unit.short", getPropertyNotNull("unit.short"), String.valueOf(i++)));
		wareL3.add(
				new Element("Код специфической единицы измерения", "unit.code", getPropertyNotNull("unit.code"), String.valueOf(i++)));
		wareL3.add(new Element("Количество подакцизного товара", "exciseQuantity", getPropertyNotNull("exciseQuantity"),
				String.valueOf(i++)));
		wareL3.add(new Element("Краткое наименование единицы изерения подакцизного товара", "unitExcise.short",
				getPropertyNotNull("unitExcise.short"), String.valueOf(i++)));
		wareL3.add(new Element("Код единицы измерения", "unitExcise.code", getPropertyNotNull("unitExcise.code"), String.valueOf(i++)));
		wareL3.add(new Element("Количество подконтрольного товара", "dueQuantity",
				getPropertyNotNull("dueQuantity"), String.valueOf(i++)));
		wareL3.add(new Element("Краткое наименование единицы изерения подконтрольного товара", "unitDue.short",
				getPropertyNotNull("unitDue.short"), String.valueOf(i++)));
		wareL3.add(new Element("Код единицы измерения подконтрольного товара", "unitDue.code",
				getPropertyNotNull("unitDue.code"), String.valueOf(i++)));
		wareL3.add(new Element("Количество товара (переработка и СТЗ)", "STZQuantity", getPropertyNotNull("STZQuantity"),
				String.valueOf(i++)));
		wareL3.add(new Element("Краткое наименование единицы изерения товара СТЗ", "unitSTZ.short",
				getPropertyNotNull("unitSTZ.short"), String.valueOf(i++)));
		wareL3.add(new Element("Код единицы измерения товара СТЗ", "unitSTZ.code", getPropertyNotNull("unitSTZ.code"),
				String.valueOf(i++)));
		// The weight and cost leaves run in sequence from 228 (gross weight) to 235 (statistic
		// cost), each with its own unprefixed key except ware.customCost.
		wareL3.add(new Element("Вес брутто (№35)", "grossWeight", getPropertyNotNull("grossWeight"), String.valueOf(i++)));
		wareL3.add(new Element("Вес нетто (№38)", "netWeight", getPropertyNotNull("netWeight"), String.valueOf(i++)));
		wareL3.add(
				new Element("Вес нетто без упаковки (№38)", "netWeightNoPack", getPropertyNotNull("netWeightNoPack"), String.valueOf(i++)));
		wareL3.add(new Element("Общая масса брутто товара, перемещаемого через границу ЕАЭС", "totalGrossWeight",
				getPropertyNotNull("totalGrossWeight"), String.valueOf(i++)));
		wareL3.add(new Element("Общая масса нетто товара, перемещаемого через границу ЕАЭС", "totalNetWeight",
				getPropertyNotNull("totalNetWeight"), String.valueOf(i++)));
		wareL3.add(new Element("Фактурная стоимость товара (№42)", "invoiceCost", getPropertyNotNull("invoiceCost"),
				String.valueOf(i++)));
		wareL3.add(new Element("Таможенная стоимость (№45)", "ware.customCost", getPropertyNotNull("ware.customCost"),
				String.valueOf(i++)));
		wareL3.add(new Element("Статистическая стоимость (№46)", "statisticCost", getPropertyNotNull("statisticCost"),
				String.valueOf(i++)));
		// The four preference code leaves take consecutive ids 236 to 239 and read privilege1.code
		// to privilege4.code separately, so any one of them can be on while the others are off.
		wareL3.add(new Element("Преференция код 1", "privilege1.code", getPropertyNotNull("privilege1.code"), String.valueOf(i++)));
		wareL3.add(new Element("Преференция код 2", "privilege2.code", getPropertyNotNull("privilege2.code"), String.valueOf(i++)));
		wareL3.add(new Element("Преференция код 3", "privilege3.code", getPropertyNotNull("privilege3.code"), String.valueOf(i++)));
		wareL3.add(new Element("Преференция код 4", "privilege4.code", getPropertyNotNull("privilege4.code"), String.valueOf(i++)));
		wareL3.add(new Element("Буквенный код страны происхождения преференции", "preferenceCountry.alpha2",
				getPropertyNotNull("preferenceCountry.alpha2"), String.valueOf(i++)));
		wareL3.add(new Element("Краткое наименование страны происхождения преференции", "preferenceCountry.short",
				getPropertyNotNull("preferenceCountry.short"), String.valueOf(i++)));
		wareL3.add(new Element("Буквенный код страны происхождения преферецнии", "preferenceCountry.code",
				getPropertyNotNull("preferenceCountry.code"), String.valueOf(i++)));
		wareL3.add(new Element("Корректировки таможенной стоимости", "ware.anotherCorrections",
				getPropertyNotNull("ware.anotherCorrections"), String.valueOf(i++)));
		wareL3.add(new Element("Общая статистическая стоимость товара, перемещаемого через границу ЕАЭС",
				"totalStatisticCost", getPropertyNotNull("totalStatisticCost"), String.valueOf(i++)));
		wareL3.add(new Element("Буквенный код валюты общей стат. стоимости", "currencyTotalStatisticCost.alpha3",
				getPropertyNotNull("currencyTotalStatisticCost.alpha3"), String.valueOf(i++)));
		wareL3.add(new Element("Цифровой код валюты общей стат. стоимости", "currencyTotalStatisticCost.code",
				getPropertyNotNull("currencyTotalStatisticCost.code"), String.valueOf(i++)));
		wareL3.add(new Element("Остаток квоты в единице измерения", "quotaQuantity",
				getPropertyNotNull("quotaQuantity"), String.valueOf(i++)));
		wareL3.add(new Element("Наименование единицы измерения квоты", "QuotaMeasureUnitQualifierCode.short",
				getPropertyNotNull("QuotaMeasureUnitQualifierCode.short"), String.valueOf(i++)));
		wareL3.add(new Element("Код единицы измерения квоты", "QuotaMeasureUnitQualifierCode.code",
				getPropertyNotNull("QuotaMeasureUnitQualifierCode.code"), String.valueOf(i++)));
		wareL3.add(new Element("Остаток квоты в единице измерения", "quotaQuantity2",
				getPropertyNotNull("quotaQuantity2"), String.valueOf(i++)));

		// Description group, id 251, with a single leaf, 252.
		Element wareDescription = new Element("Наименование товара", "wareDescription",
				getPropertyNotNull("wareDescription"), String.valueOf(i++));
		decl.add(wareDescription);
		wareDescription.add(new Element("Наименование товара", "wareDescription.description",
				getPropertyNotNull("wareDescription.description"), String.valueOf(i++)));

		// Group id 253 with 14 leaves from 254 to 267. Most of its leaf keys are unprefixed names
		// such as manufacturer or serialNumber, read as they stand.
		Element wareGroupInformation = new Element("Группы товаров и характеристика товаров в группе",
				"wareGroupInformation", getPropertyNotNull("wareGroupInformation"), String.valueOf(i++));
		decl.add(wareGroupInformation);
		wareGroupInformation.add(new Element("Группа товаров", "wareGroupInformation.description",
				getPropertyNotNull("wareGroupInformation.description"), String.valueOf(i++)));
		wareGroupInformation.add(new Element(
				"Номер (позиция) компонента товара, перемещаемого через границу ЕАЭС", "positionNumber",
				getPropertyNotNull("positionNumber"), String.valueOf(i++)));
		wareGroupInformation.add(new Element("Наименование изготовителя", "manufacturer", getPropertyNotNull("manufacturer"),
				String.valueOf(i++)));
		wareGroupInformation.add(new Element("Товарный знак", "tradeMark", getPropertyNotNull("tradeMark"), String.valueOf(i++)));
		wareGroupInformation.add(new Element("Марка товара", "goodsMark", getPropertyNotNull("goodsMark"), String.valueOf(i++)));
		wareGroupInformation.add(new Element("Модель товара", "goodsModel", getPropertyNotNull("goodsModel"), String.valueOf(i++)));
		wareGroupInformation.add(new Element("Артикул товара", "goodsMarking", getPropertyNotNull("goodsMarking"),
				String.valueOf(i++)));
		wareGroupInformation.add(new Element("Стандарт (ГОСТ, ОСТ, СПП, СТО, ТУ)", "goodsStandard",
				getPropertyNotNull("goodsStandard"), String.valueOf(i++)));
		wareGroupInformation.add(
				new Element("Серийный номер", "serialNumber", getPropertyNotNull("serialNumber"), String.valueOf(i++)));
		wareGroupInformation
				.add(new Element("Сорт (группа сортов)", "goodsSort", getPropertyNotNull("goodsSort"), String.valueOf(i++)));
		wareGroupInformation
				.add(new Element("Дата выпуска", "dateIssue", getPropertyNotNull("dateIssue"), String.valueOf(i++)));
		wareGroupInformation.add(new Element("Количество товара", "wareGroupInformation.goodsQuantity",
				getPropertyNotNull("wareGroupInformation.goodsQuantity"), String.valueOf(i++)));
		wareGroupInformation.add(new Element("Код единицы измерения", "MeasureUnitQualifierName.code",
				getPropertyNotNull("MeasureUnitQualifierName.code"), String.valueOf(i++)));
		wareGroupInformation.add(new Element("Краткое наименование единицы измерения", "MeasureUnitQualifierName.short",
				getPropertyNotNull("MeasureUnitQualifierName.short"), String.valueOf(i++)));

		// Timber group, id 268, with leaves 269 to 271.
		Element wood = new Element("Сведения о лесоматериалах", "wood", getPropertyNotNull("wood"), String.valueOf(i++));
		decl.add(wood);
		wood.add(new Element("Описание сортимента", "woodSortiment", getPropertyNotNull("woodSortiment"), String.valueOf(i++)));
		wood.add(new Element("Наименование породы", "woodKind", getPropertyNotNull("woodKind"), String.valueOf(i++)));
		wood.add(new Element("Наименование сорта", "productSortName", getPropertyNotNull("productSortName"), String.valueOf(i++)));

		// Allowance group, id 272, with nine leaves from 273 to 281: three quantities first, then
		// a code and short-name pair for each of length, width and height.
		Element allowance = new Element("Припуск", "allowance", getPropertyNotNull("allowance"), String.valueOf(i++));
		decl.add(allowance);
		allowance.add(new Element("Длина", "allowanceLengthQuantity", getPropertyNotNull("allowanceLengthQuantity"),
				String.valueOf(i++)));
		allowance.add(new Element("Ширина", "allowanceWidthQuantity", getPropertyNotNull("allowanceWidthQuantity"),
				String.valueOf(i++)));
		allowance.add(new Element("Высота", "allowanceHeightQuantity", getPropertyNotNull("allowanceHeightQuantity"),
				String.valueOf(i++)));
		allowance.add(new Element("Код единицы измерения длины", "allowanceLengthUnit.code",
				getPropertyNotNull("allowanceLengthUnit.code"), String.valueOf(i++)));
		allowance.add(new Element("Краткое наименование единицы измерения длины", "allowanceLengthUnit.short",
				getPropertyNotNull("allowanceLengthUnit.short"), String.valueOf(i++)));
		allowance.add(new Element("Код единицы измерения ширины", "allowanceWidthUnit.code",
				getPropertyNotNull("allowanceWidthUnit.code"), String.valueOf(i++)));
		allowance.add(new Element("Краткое наименование единицы измерения ширины", "allowanceWidthUnit.short",
				getPropertyNotNull("allowanceWidthUnit.short"), String.valueOf(i++)));
		allowance.add(new Element("Код единицы измерения высоты", "allowanceHeightUnit.code",
				getPropertyNotNull("allowanceHeightUnit.code"), String.valueOf(i++)));
		allowance.add(new Element("Краткое наименование единицы измерения высоты", "allowanceHeightUnit.short",
				getPropertyNotNull("allowanceHeightUnit.short"), String.valueOf(i++)));

		// Deviation group, id 282, with leaves 283 to 291 in the same order as the allowance
		// block. The deviation prefix keeps its settings independent of the allowance ones.
		Element deviation = new Element("Отклонение", "deviation", getPropertyNotNull("deviation"), String.valueOf(i++));
		decl.add(deviation);
		deviation.add(new Element("Длина", "deviationLengthQuantity", getPropertyNotNull("deviationLengthQuantity"),
				String.valueOf(i++)));
		deviation.add(new Element("Ширина", "deviationWidthQuantity", getPropertyNotNull("deviationWidthQuantity"),
				String.valueOf(i++)));
		deviation.add(new Element("Высота", "deviationHeightQuantity", getPropertyNotNull("deviationHeightQuantity"),
				String.valueOf(i++)));
		deviation.add(new Element("Код единицы измерения длины", "deviationLengthUnit.code",
				getPropertyNotNull("deviationLengthUnit.code"), String.valueOf(i++)));
		deviation.add(new Element("Краткое наименование единицы измерения длины", "deviationLengthUnit.short",
				getPropertyNotNull("deviationLengthUnit.short"), String.valueOf(i++)));
		deviation.add(new Element("Код единицы измерения ширины", "deviationWidthUnit.code",
				getPropertyNotNull("deviationWidthUnit.code"), String.valueOf(i++)));
		deviation.add(new Element("Краткое наименование единицы измерения ширины", "deviationWidthUnit.short",
				getPropertyNotNull("deviationWidthUnit.short"), String.valueOf(i++)));
		deviation.add(new Element("Код единицы измерения высоты", "deviationHeightUnit.code",
				getPropertyNotNull("deviationHeightUnit.code"), String.valueOf(i++)));
		deviation.add(new Element("Краткое наименование единицы измерения высоты", "deviationHeightUnit.short",
				getPropertyNotNull("deviationHeightUnit.short"), String.valueOf(i++)));

		// Diameter group, id 292, with six leaves from 293 to 298: minimum and maximum quantities
		// first, then their unit code and short-name pairs.
		Element diameter = new Element("Диаметр", "diameter", getPropertyNotNull("diameter"), String.valueOf(i++));
		decl.add(diameter);
		diameter.add(new Element("Минимальный диаметр", "diameterMinRangeQuantity",
				getPropertyNotNull("diameterMinRangeQuantity"), String.valueOf(i++)));
		diameter.add(new Element("Максимальный диаметр", "diameterMaxRangeQuantity",
				getPropertyNotNull("diameterMaxRangeQuantity"), String.valueOf(i++)));
		diameter.add(new Element("Код единицы измерения минимального диаметра", "diameterMinRangeUnit.code",
				getPropertyNotNull("diameterMinRangeUnit.code"), String.valueOf(i++)));
		diameter.add(new Element("Краткое наименование единицы измерения минимального диаметра",
				"diameterMinRangeUnit.short", getPropertyNotNull("diameterMinRangeUnit.short"), String.valueOf(i++)));
		diameter.add(new Element("Код единицы измерения максимального диаметра", "diameterMaxRangeUnit.code",
				getPropertyNotNull("diameterMaxRangeUnit.code"), String.valueOf(i++)));
		diameter.add(new Element("Краткое наименование единицы измерения максимального диаметра",
				"diameterMaxRangeUnit.short", getPropertyNotNull("diameterMaxRangeUnit.short"), String.valueOf(i++)));

		// Volume group, id 299, with leaves 300 to 305: contract and actual quantities, then a
		// unit pair for each.
		Element volume = new Element("Объем", "volume", getPropertyNotNull("volume"), String.valueOf(i++));
		decl.add(volume);
		volume.add(new Element("В соответствии с контрактом", "contractVolumeQuantity",
				getPropertyNotNull("contractVolumeQuantity"), String.valueOf(i++)));
		volume.add(
				new Element("Фактический", "factVolumeQuantity", getPropertyNotNull("factVolumeQuantity"), String.valueOf(i++)));
		volume.add(new Element("Код единицы измерения в соответствии с контрактом", "contractVolumeUnit.code",
				getPropertyNotNull("contractVolumeUnit.code"), String.valueOf(i++)));
		volume.add(new Element("Краткое наименование единицы измерения в соответствии с контрактом",
				"contractVolumeUnit.short", getPropertyNotNull("contractVolumeUnit.short"), String.valueOf(i++)));
		volume.add(new Element("Код единицы измерения фактического", "factVolumeUnit.code",
				getPropertyNotNull("factVolumeUnit.code"), String.valueOf(i++)));
		volume.add(new Element("Краткое наименование единицы измерения фактического", "factVolumeUnit.short",
				getPropertyNotNull("factVolumeUnit.short"), String.valueOf(i++)));

		// Group id 306 with five leaves, 307 to 311, keyed with the ipo prefix.
		Element wareIpo = new Element("Объекты интеллектуальной собственности", "wareIpo",
				getPropertyNotNull("wareIpo"), String.valueOf(i++));
		decl.add(wareIpo);
		wareIpo.add(
				new Element("Тип реестра", "ipoRegistryType", getPropertyNotNull("ipoRegistryType"), String.valueOf(i++)));
		wareIpo.add(new Element("Буквенный код страны регистрации", "ipoCountryCode.alpha2",
				getPropertyNotNull("ipoCountryCode.alpha2"), String.valueOf(i++)));
		wareIpo.add(new Element("Краткое наименование страны регистрации", "ipoCountryCode.short",
				getPropertyNotNull("ipoCountryCode.short"), String.valueOf(i++)));
		wareIpo.add(new Element("Цифровой код страны регистрации", "ipoCountryCode.code",
				getPropertyNotNull("ipoCountryCode.code"), String.valueOf(i++)));
		wareIpo.add(new Element("Номер объекта интеллектуальной собственности", "ipoRegistrationNumber",
				getPropertyNotNull("ipoRegistrationNumber"), String.valueOf(i++)));

		// The next three small groups each hold one or two leaves: cimList takes 312 and 313,
		// cimRange takes 314 to 316, and container takes 317 and 318.
		Element cimList = new Element("Перечень идентификационных номеров", "cimList", getPropertyNotNull("cimList"),
				String.valueOf(i++));
		decl.add(cimList);
		cimList.add(
				new Element("Идентификационный номер", "CIMID", getPropertyNotNull("CIMID"), String.valueOf(i++)));

		Element cimRange = new Element("Диапазон идентификационных номеров", "cimRange", getPropertyNotNull("cimRange"),
				String.valueOf(i++));
		decl.add(cimRange);
		cimRange.add(
				new Element("Первый номер диапазона", "firstCIMID", getPropertyNotNull("firstCIMID"), String.valueOf(i++)));
		cimRange
				.add(new Element("Последний номер диапазона", "lastCIMID", getPropertyNotNull("lastCIMID"), String.valueOf(i++)));

		Element container = new Element("Контейнеры", "container", getPropertyNotNull("container"), String.valueOf(i++));
		decl.add(container);
		container.add(new Element("Номер контейнера", "containerIdentificaror", getPropertyNotNull("containerIdentificaror"),
				String.valueOf(i++)));

		// Preceding-document group, id 319, with 19 leaves from 320 to 338. They mix document
		// references with quantities, rates and currencies, and each reads its own key.
		Element precedingDocument = new Element("Общая декларация/Предшествующий документ (№40)",
				"precedingDocument", getPropertyNotNull("precedingDocument"), String.valueOf(i++));
		decl.add(precedingDocument);
		precedingDocument.add(
				new Element("Код вида документа", "modeCode.code", getPropertyNotNull("modeCode.code"), String.valueOf(i++)));
		precedingDocument.add(new Element("Полный регистрационный номер", "precedingDocumentName",
				getPropertyNotNull("precedingDocumentName"), String.valueOf(i++)));
		precedingDocument.add(new Element("Номер товара", "precedingDocumentID", getPropertyNotNull("precedingDocumentID"),
				String.valueOf(i++)));
		precedingDocument.add(new Element("Вес нетто", "netWeightQuantity", getPropertyNotNull("netWeightQuantity"),
				String.valueOf(i++)));
		precedingDocument.add(
				new Element("Количество товара", "precedingDocument.goodsQuantity", getPropertyNotNull("precedingDocument.goodsQuantity"), String.valueOf(i++)));
		precedingDocument.add(new Element("Краткое наименование дополнительной единицы измерения",
				"SupplMeasureUnitQualifier.short", getPropertyNotNull("SupplMeasureUnitQualifier.short"), String.valueOf(i++)));
		precedingDocument.add(new Element("Код дополнительное единицы измерения",
				"SupplMeasureUnitQualifier.code", getPropertyNotNull("SupplMeasureUnitQualifier.code"), String.valueOf(i++)));
		precedingDocument.add(new Element("Таможенная стоимость", "preceding.customCost",
				getPropertyNotNull("preceding.customCost"), String.valueOf(i++)));
		precedingDocument.add(new Element("Количество товара (специф. ставка)", "basisQuantity",
				getPropertyNotNull("basisQuantity"), String.valueOf(i++)));
		precedingDocument.add(new Element("Код единицы измерения (специф. ставка)", "BasisMeasureUnitQualifier.code",
				getPropertyNotNull("BasisMeasureUnitQualifier.code"), String.valueOf(i++)));
		precedingDocument.add(new Element("Ставка пошлины", "dutyRate", getPropertyNotNull("dutyRate"), String.valueOf(i++)));
		precedingDocument.add(new Element("Код валюты пошлины (специф. ставка)", "DutyCurrency.code",
				getPropertyNotNull("DutyCurrency.code"), String.valueOf(i++)));
		precedingDocument.add(new Element("Ставка акциза", "exciseRate", getPropertyNotNull("exciseRate"), String.valueOf(i++)));
		precedingDocument.add(new Element("Код валюты акциза (специф. ставка)", "ExciseCurrency.code",
				getPropertyNotNull("ExciseCurrency.code"), String.valueOf(i++)));
		precedingDocument.add(new Element("Код вида платежа акциза", "ExciseMode.code",
				getPropertyNotNull("ExciseMode.code"), String.valueOf(i++)));
		precedingDocument.add(new Element("Ставка НДС", "taxRate", getPropertyNotNull("taxRate"), String.valueOf(i++)));
		precedingDocument.add(new Element("Ставка пошлины,% (для комбинир. ставки)", "dutyRatePercent",
				getPropertyNotNull("dutyRatePercent"), String.valueOf(i++)));
		precedingDocument.add(new Element("Дата заявления сырья в СТЗ", "rawApplicationDate",
				getPropertyNotNull("rawApplicationDate"), String.valueOf(i++)));
		precedingDocument.add(new Element("Курс валюты", "RawCurrency.currency",
				getPropertyNotNull("RawCurrency.currency"), String.valueOf(i++)));

		// Presented-document group, id 339, with 24 leaves from 340 to 363, the largest block
		// after wareL3. Its country leaves read countryCode and prefCountryCode, which are
		// unrelated to the customsCountryCode keys used earlier.
		Element presentedDocument = new Element(
				"Дополнительная информация/Представленные документы (№44)", "presentedDocument",
				getPropertyNotNull("presentedDocument"), String.valueOf(i++));
		decl.add(presentedDocument);
		presentedDocument.add(new Element("Код вида представляемого документа", "PrDocumentModeCode.code",
				getPropertyNotNull("PrDocumentModeCode.code"), String.valueOf(i++)));
		presentedDocument.add(
				new Element("Номер документа", "prDocumentNumber", getPropertyNotNull("prDocumentNumber"), String.valueOf(i++)));
		presentedDocument
				.add(new Element("Дата документа", "prDocumentDate", getPropertyNotNull("prDocumentDate"), String.valueOf(i++)));
		presentedDocument.add(new Element("Признак представления документа", "providingIndicationMark",
				getPropertyNotNull("providingIndicationMark"), String.valueOf(i++)));
		presentedDocument.add(
				new Element("Наименование документа", "prDocumentName", getPropertyNotNull("prDocumentName"), String.valueOf(i++)));
		presentedDocument.add(new Element("Регистрационный номер таможенного документа", "custDocRegNumber",
				getPropertyNotNull("custDocRegNumber"), String.valueOf(i++)));
		presentedDocument
				.add(new Element("Дата таможенного документа", "custDocRegNumberDate", getPropertyNotNull("custDocRegNumberDate"), String.valueOf(i++)));
		presentedDocument.add(new Element("Дата начала действия документа", "prDocumentDateOn",
				getPropertyNotNull("prDocumentDateOn"), String.valueOf(i++)));
		presentedDocument.add(new Element("Дата окончания действия документа", "prDocumentDateOff",
				getPropertyNotNull("prDocumentDateOff"), String.valueOf(i++)));
		presentedDocument.add(new Element("Дата представления недостающего документа", "presentingLackingDate",
				getPropertyNotNull("presentingLackingDate"), String.valueOf(i++)));
		presentedDocument.add(new Element("Срок временного ввоза/вывоза, переработки, хранения, реализации инвестиционного проекта", "temporaryImportDate",
				getPropertyNotNull("temporaryImportDate"), String.valueOf(i++)));
		presentedDocument.add(
				new Element("Код", "temporaryImportCode", getPropertyNotNull("temporaryImportCode"), String.valueOf(i++)));
		presentedDocument.add(new Element("Код вида платежа (льготы)", "customsPaymentModeCodeType.code", getPropertyNotNull("customsPaymentModeCodeType.code"),
				String.valueOf(i++)));
		presentedDocument.add(new Element("Буквенныйй код страны (сертификат происхождения)", "countryCode.alpha2",
				getPropertyNotNull("countryCode.alpha2"), String.valueOf(i++)));
		presentedDocument.add(new Element("Цифровой код страны (сертификат происхождения)", "countryCode.code",
				getPropertyNotNull("countryCode.code"), String.valueOf(i++)));
		presentedDocument.add(new Element("Код таможенного органа", "presentedDocument.customsOffice.code",
				getPropertyNotNull("presentedDocument.customsOffice.code"), String.valueOf(i++)));
		presentedDocument.add(
				new Element("Номер приложения / перечня к лицензии", "appNumber", getPropertyNotNull("appNumber"), String.valueOf(i++)));
		presentedDocument.add(new Element("Порядковый номер декларируемого  товара по приложению / перечню к лицензии", "goodsNumericLic",
				getPropertyNotNull("goodsNumericLic"), String.valueOf(i++)));
		presentedDocument.add(new Element("Буквенный код страны классификации документов", "prefCountryCode.alpha2",
				getPropertyNotNull("prefCountryCode.alpha2"), String.valueOf(i++)));
		presentedDocument.add(new Element("Цифровой код страны классификации документов", "prefCountryCode.code",
				getPropertyNotNull("prefCountryCode.code"), String.valueOf(i++)));
		presentedDocument.add(new Element("Код дополнительной информации о документах", "PreferenciiDocID.code",
				getPropertyNotNull("PreferenciiDocID.code"), String.valueOf(i++)));
		presentedDocument.add(new Element("№ пункта перечня товаров, КТС № 331 (элементы 4,5)", "prefDocId",
				getPropertyNotNull("prefDocId"), String.valueOf(i++)));
		presentedDocument.add(new Element("№ пункта перечня товаров, КТС № 331 (элемент 6)", "prefDocId1",
				getPropertyNotNull("prefDocId1"), String.valueOf(i++)));
		presentedDocument.add(new Element("Стоимость операций по переработке товаров", "processingGoodsCost",
				getPropertyNotNull("processingGoodsCost"), String.valueOf(i++)));


		// Payment calculation group, id 364, with 13 leaves from 365 to 377. Short keys such as
		// basis, unit and rate2 are read exactly as written, so a property named unit sets only
		// this leaf.
		Element customPaymentsCalcultaion = new Element("Исчисление платежей (№47)",
				"customPaymentsCalcultaion", getPropertyNotNull("customPaymentsCalcultaion"), String.valueOf(i++));
		decl.add(customPaymentsCalcultaion);
		customPaymentsCalcultaion.add(new Element("Код валюты", "customPaymentsCalcultaion.currency.code",
				getPropertyNotNull("customPaymentsCalcultaion.currency.code"), String.valueOf(i++)));
		customPaymentsCalcultaion
				.add(new Element("Вид платежа", "mode.code", getPropertyNotNull("mode.code"), String.valueOf(i++)));
		customPaymentsCalcultaion
				.add(new Element("Основа начисления", "basis", getPropertyNotNull("basis"), String.valueOf(i++)));
		customPaymentsCalcultaion
				.add(new Element("Ставка", "rate2", getPropertyNotNull("rate2"), String.valueOf(i++)));
		customPaymentsCalcultaion
				.add(new Element("Измерение ставки", "unit", getPropertyNotNull("unit"), String.valueOf(i++)));
		customPaymentsCalcultaion
				.add(new Element("Сумма", "paymentSum", getPropertyNotNull("paymentSum"), String.valueOf(i++)));
		customPaymentsCalcultaion.add(new Element("Цифровой код валюты суммы платежа",
				"PaymentCurrencyCode.code", getPropertyNotNull("PaymentCurrencyCode.code"), String.valueOf(i++)));
		customPaymentsCalcultaion.add(
				new Element("Особенность", "featureCode.code", getPropertyNotNull("featureCode.code"), String.valueOf(i++)));
		customPaymentsCalcultaion.add(new Element("Дата применения ставки таможенного платежа",
				"rateUseDate", getPropertyNotNull("rateUseDate"), String.valueOf(i++)));
		customPaymentsCalcultaion.add(new Element("Количество дней", "numberDays", getPropertyNotNull("numberDays"),
				String.valueOf(i++)));
		customPaymentsCalcultaion.add(new Element("Число этапов", "numberStages", getPropertyNotNull("numberStages"),
				String.valueOf(i++)));
		customPaymentsCalcultaion.add(new Element("Число полных и неполных календарных месяцев", "numberMonths",
				getPropertyNotNull("numberMonths"), String.valueOf(i++)));
		customPaymentsCalcultaion.add(new Element("Порядковый номер строки из гр.40", "lineNumber",
				getPropertyNotNull("lineNumber"), String.valueOf(i++)));

		// Vehicle group, id 378, with seven leaves from 379 to 385. The leaf key vin is unprefixed
		// and separate from the transportRecord VIN keys.
		Element autoInfo = new Element("Сведения об автомобилях (№31 п.1)", "autoInfo",
				getPropertyNotNull("autoInfo"), String.valueOf(i++));
		decl.add(autoInfo);
		autoInfo.add(new Element("Модель", "model", getPropertyNotNull("model"), String.valueOf(i++)));
		autoInfo.add(new Element("Марка", "originalModel", getPropertyNotNull("originalModel"), String.valueOf(i++)));
		autoInfo.add(new Element("Дата производства", "yearBuiltSTR1", getPropertyNotNull("yearBuiltSTR1"), String.valueOf(i++)));
		autoInfo.add(
				new Element("Идентификационный номер (VIN)", "vin", getPropertyNotNull("vin"), String.valueOf(i++)));
		autoInfo.add(new Element("Идентификационный номер шасси", "chassisNumber", getPropertyNotNull("chassisNumber"), String.valueOf(i++)));
		autoInfo.add(new Element("Идентификационный номер кузова", "bodyNumber", getPropertyNotNull("bodyNumber"), String.valueOf(i++)));
		autoInfo.add(
				new Element("Объем двигателя", "EngineVolumeQuanity", getPropertyNotNull("EngineVolumeQuanity"), String.valueOf(i++)));


		// Group id 386 with four leaves, 387 to 390, whose keys begin with upper-case letters and
		// are read exactly as written.
		Element transfer = new Element(
				"Дополнительная информация при перемещении по линиям электропередачи или трубопроводным транспортом",
				"transfer", getPropertyNotNull("transfer"), String.valueOf(i++));
		decl.add(transfer);
		transfer.add(new Element("Место передачи товара (№31.5)", "TransferPlace", getPropertyNotNull("TransferPlace"),
				String.valueOf(i++)));
		transfer.add(
				new Element("Поставка в течение (№31.7)", "DelivTimeDate", getPropertyNotNull("DelivTimeDate"), String.valueOf(i++)));
		transfer.add(
				new Element("Окончание поставки (№31.7)", "DelivTimeENDDate", getPropertyNotNull("DelivTimeENDDate"), String.valueOf(i++)));
		transfer.add(
				new Element("Месторождение товара", "OilField", getPropertyNotNull("OilField"), String.valueOf(i++)));

		// Group id 391 with one leaf, 392.
		Element rateOutputWare = new Element("Нормы выхода продуктов переработки", "rateOutputWare",
				getPropertyNotNull("rateOutputWare"), String.valueOf(i++));
		decl.add(rateOutputWare);
		rateOutputWare.add(new Element("Норма выхода продукта переработки", "outputRate",
				getPropertyNotNull("outputRate"), String.valueOf(i++)));

		// Processing group, id 393, with six leaves from 394 to 399. The last two keys carry the
		// processing prefix, so they differ from the wareGroupInformation unit keys.
		Element processing = new Element("Дополнительная информация о переработке товара",
				"processing", getPropertyNotNull("processing"), String.valueOf(i++));
		decl.add(processing);
		processing.add(new Element("Номер документа предшествующей переработки", "processingDocNumber",
				getPropertyNotNull("processingDocNumber"), String.valueOf(i++)));
		processing.add(new Element("Дата документа предшествующей переработки", "processingDocDate",
				getPropertyNotNull("processingDocDate"), String.valueOf(i++)));
		processing.add(new Element("Код товара по ТН ВЭД ЕАЭС", "processingCode.code",
				getPropertyNotNull("processingCode.code"), String.valueOf(i++)));
		processing.add(new Element("Количество товара", "processingWareQuantity",
				getPropertyNotNull("processingWareQuantity"), String.valueOf(i++)));
		processing.add(new Element("Краткое наименование единицы измерения", "processing.MeasureUnitQualifierCode.short",
				getPropertyNotNull("processing.MeasureUnitQualifierCode.short"), String.valueOf(i++)));
		processing.add(new Element("Код единицы измерения", "processing.MeasureUnitQualifierCode.code",
				getPropertyNotNull("processing.MeasureUnitQualifierCode.code"), String.valueOf(i++)));

		// Group id 400 with one leaf, 401.
		Element processingWareDescription = new Element("Описание продуктов переработки",
				"processingWareDescription", getPropertyNotNull("processingWareDescription"), String.valueOf(i++));
		decl.add(processingWareDescription);
		processingWareDescription.add(new Element("Описание продукта переработки", "processingWareDescription.description",
				getPropertyNotNull("processingWareDescription.description"), String.valueOf(i++)));

		// Group id 402 with one leaf, 403. The group reads substitute and the leaf reads
		// Substitute; because keys are case-sensitive these are two independent settings.
		Element substitute = new Element(
				"Сведения о замене иностранных товаров эквивалентными товарами", "substitute",
				getPropertyNotNull("substitute"), String.valueOf(i++));
		decl.add(substitute);
		substitute.add(new Element("Сведения о замене иностранных товаров эквивалентными товарами", "Substitute",
				getPropertyNotNull("Substitute"), String.valueOf(i++)));

		// Waste group, id 404, with five leaves from 405 to 409. Every key is prefixed with
		// processingWaste.
		Element processingWaste = new Element("Отходы переработки", "processingWaste",
				getPropertyNotNull("processingWaste"), String.valueOf(i++));
		decl.add(processingWaste);
		processingWaste.add(new Element("Код товара по ТН ВЭД ЕАЭС", "processingWaste.nomenclature.code",
				getPropertyNotNull("processingWaste.nomenclature.code"), String.valueOf(i++)));
		processingWaste.add(new Element("Описание и характеристика товара", "processingWaste.description",
				getPropertyNotNull("processingWaste.description"), String.valueOf(i++)));
		processingWaste.add(new Element("Количество товара в единице измерения", "processingWaste.wareQuantity",
				getPropertyNotNull("processingWaste.wareQuantity"), String.valueOf(i++)));
		processingWaste.add(new Element("Краткое наименование единицы измерения",
				"processingWaste.MeasureUnitQualifierCode.short", getPropertyNotNull("processingWaste.MeasureUnitQualifierCode.short"), String.valueOf(i++)));
		processingWaste.add(new Element("Код единицы измерения", "processingWaste.MeasureUnitQualifierCode.code",
				getPropertyNotNull("processingWaste.MeasureUnitQualifierCode.code"), String.valueOf(i++)));

		// Group id 410 with leaves 411 to 415, in the same order as the waste block but under the
		// processingHeels prefix, so the two blocks never share a setting.
		Element processingHeels = new Element("Остатки", "processingHeels", getPropertyNotNull("processingHeels"),
				String.valueOf(i++));
		decl.add(processingHeels);
		processingHeels.add(new Element("Код товара по ТН ВЭД ЕАЭС", "processingHeels.nomenclature.code",
				getPropertyNotNull("processingHeels.nomenclature.code"), String.valueOf(i++)));
		processingHeels.add(new Element("Описание и характеристика товара", "processingHeels.description",
				getPropertyNotNull("processingHeels.description"), String.valueOf(i++)));
		processingHeels.add(new Element("Количество товара в единице измерения", "processingHeels.wareQuantity",
				getPropertyNotNull("processingHeels.wareQuantity"), String.valueOf(i++)));
		processingHeels.add(new Element("Краткое наименование единицы измерения",
				"processingHeels.MeasureUnitQualifierCode.short", getPropertyNotNull("processingHeels.MeasureUnitQualifierCode.short"), String.valueOf(i++)));
		processingHeels.add(new Element("Код единицы измерения", "processingHeels.MeasureUnitQualifierCode.code",
				getPropertyNotNull("processingHeels.MeasureUnitQualifierCode.code"), String.valueOf(i++)));

		// Group id 416 with one leaf, 417.
		Element wareIdMethod = new Element(
				"Способы идентификации ввезенных товаров в продуктах переработки", "wareIdMethod",
				getPropertyNotNull("wareIdMethod"), String.valueOf(i++));
		decl.add(wareIdMethod);
		wareIdMethod.add(
				new Element("Способ идентификации", "idMethodType", getPropertyNotNull("idMethodType"), String.valueOf(i++)));

		// Group id 418 with ten leaves from 419 to 428: a place leaf, three country leaves, then
		// six address leaves keyed with the prcPl prefix.
		Element processing44 = new Element("Переработка (44)", "processing44", getPropertyNotNull("processing44"),
				String.valueOf(i++));
		decl.add(processing44);
		processing44.add(new Element("Место проведения операций", "processingPlace",
				getPropertyNotNull("processingPlace"), String.valueOf(i++)));

		processing44.add(new Element("Буквенный код страны", "ProcessingPlCountry.alpha2", getPropertyNotNull("ProcessingPlCountry.alpha2"),
				String.valueOf(i++)));
		processing44.add(new Element("Кратканое наименование страны", "ProcessingPlCountry.short",
				getPropertyNotNull("ProcessingPlCountry.short"), String.valueOf(i++)));
		processing44.add(new Element("Цифровой код страны", "ProcessingPlCountry.code",
				getPropertyNotNull("ProcessingPlCountry.code"), String.valueOf(i++)));

		processing44.add(new Element("Почтовый индекс", "prcPlPostalCode", getPropertyNotNull("prcPlPostalCode"),
				String.valueOf(i++)));
		processing44.add(new Element("Наименование региона", "prcPlRegion", getPropertyNotNull("prcPlRegion"),
				String.valueOf(i++)));
		processing44.add(
				new Element("Город/Населенный пункт", "prcPlCity", getPropertyNotNull("prcPlCity"), String.valueOf(i++)));
		processing44.add(
				new Element("Улица", "prcPlStreetHouse", getPropertyNotNull("prcPlStreetHouse"), String.valueOf(i++)));
		processing44.add(new Element("Номер дома", "prcPlHouse", getPropertyNotNull("prcPlHouse"), String.valueOf(i++)));
		processing44.add(new Element("Номер помещения", "prcPlRoomNumber", getPropertyNotNull("prcPlRoomNumber"), String.valueOf(i++)));
		

		// Group id 429 with 12 leaves from 430 to 441: a language leaf, two organisation leaves,
		// three country leaves and six address leaves.
		Element processingFace = new Element(
				"Лицо, осуществляющее операции по перерботке товаров", "processingFace",
				getPropertyNotNull("processingFace"), String.valueOf(i++));
		decl.add(processingFace);
		processingFace.add(new Element("Код языка", "PrcOrgLanguage.alpha2",
				getPropertyNotNull("PrcOrgLanguage.alpha2"), String.valueOf(i++)));
		processingFace.add(
				new Element("УНП", "processingOrg.code", getPropertyNotNull("processingOrg.code"), String.valueOf(i++)));
		processingFace.add(new Element("Наименование", "processingOrg.name", getPropertyNotNull("processingOrg.name"),
				String.valueOf(i++)));
		processingFace.add(new Element("Буквенный код страны", "ProcessingOrgCountryCode.alpha2",
				getPropertyNotNull("ProcessingOrgCountryCode.alpha2"), String.valueOf(i++)));
		processingFace.add(new Element("Краткое наименование страны", "ProcessingOrgCountryCode.short",
				getPropertyNotNull("ProcessingOrgCountryCode.short"), String.valueOf(i++)));
		processingFace.add(new Element("Цифровой код страны", "ProcessingOrgCountryCode.code",
				getPropertyNotNull("ProcessingOrgCountryCode.code"), String.valueOf(i++)));
		processingFace.add(new Element("Почтовый индекс", "processingOrg.postalCode",
				getPropertyNotNull("processingOrg.postalCode"), String.valueOf(i++)));
		processingFace.add(new Element("Наименование региона", "processingOrg.region",
				getPropertyNotNull("processingOrg.region"), String.valueOf(i++)));
		processingFace.add(new Element("Город/Населенный пункт", "processingOrg.city",
				getPropertyNotNull("processingOrg.city"), String.valueOf(i++)));
		processingFace.add(new Element("Улица", "processingOrg.streetHouse",
				getPropertyNotNull("processingOrg.streetHouse"), String.valueOf(i++)));
		processingFace.add(new Element("Номер дома", "processingOrg.house",
				getPropertyNotNull("processingOrg.house"), String.valueOf(i++)));
		processingFace.add(new Element("Номер помещения", "processingOrg.room",
				getPropertyNotNull("processingOrg.room"), String.valueOf(i++)));

		// Group id 442 with five leaves, 443 to 447. Their keys are prefixed with
		// processingOrgIdCard, apart from the first, which reads PrcOrgIdCardCode.code.
		Element processingFiz = new Element("Информация о физическом лице",
				"processingFiz", getPropertyNotNull("processingFiz"), String.valueOf(i++));
		decl.add(processingFiz);
		processingFiz.add(new Element("Код документа", "PrcOrgIdCardCode.code",
				getPropertyNotNull("PrcOrgIdCardCode.code"), String.valueOf(i++)));
		processingFiz.add(new Element("Номер документа", "processingOrgIdCard.number",
				getPropertyNotNull("processingOrgIdCard.number"), String.valueOf(i++)));
		processingFiz.add(new Element("Дата документа", "processingOrgIdCard.dateOfGrant",
				getPropertyNotNull("processingOrgIdCard.dateOfGrant"), String.valueOf(i++)));
		processingFiz.add(new Element("ФИО", "processingOrgIdCard.FIO",
				getPropertyNotNull("processingOrgIdCard.FIO"), String.valueOf(i++)));
		processingFiz.add(new Element("Личный номер", "processingOrgIdCard.numberRB",
				getPropertyNotNull("processingOrgIdCard.numberRB"), String.valueOf(i++)));

		// Delivery group, id 448, with leaves 449 to 451. Its keys delivery.deliveryTerms.code and
		// ware.deliveryPlace are separate from ware.deliveryTerms.code and deliveryPlace in the
		// first group.
		Element delivery = new Element("Условия поставки (№31 п.5)", "delivery", getPropertyNotNull("delivery"),
				String.valueOf(i++));
		decl.add(delivery);
		delivery.add(new Element("Код условий поставки", "delivery.deliveryTerms.code",
				getPropertyNotNull("delivery.deliveryTerms.code"), String.valueOf(i++)));
		delivery.add(new Element("Код вида поставки товаров", "delivery.deliveryTermsRB.code",
				getPropertyNotNull("delivery.deliveryTermsRB.code"), String.valueOf(i++)));
		delivery.add(new Element("Название географического пункта/Место передачи товаров",
				"ware.deliveryPlace", getPropertyNotNull("ware.deliveryPlace"), String.valueOf(i++)));

		// Group id 452 with leaves 453 and 454, keyed with the exactData prefix.
		Element exactWareName = new Element("Уточненное наименование товара", "exactWareName",
				getPropertyNotNull("exactWareName"), String.valueOf(i++));
		decl.add(exactWareName);
		exactWareName.add(new Element("Код товара по ТН ВЭД ЕАЭС", "exactData.code",
				getPropertyNotNull("exactData.code"), String.valueOf(i++)));
		exactWareName.add(new Element("Наименование товара", "exactData.name",
				getPropertyNotNull("exactData.name"), String.valueOf(i++)));

		// Group id 455 with five leaves from 456 to 460, each reading its own investment-prefixed
		// key.
		Element investment = new Element(
				"Cведения о регистрационном номере товара, ввозимого для реализации инвестиционного проекта",
				"investment", getPropertyNotNull("investment"), String.valueOf(i++));
		decl.add(investment);
		investment.add(new Element("Буквенный код страны", "investmentCountry.alpha2",
				getPropertyNotNull("investmentCountry.alpha2"), String.valueOf(i++)));
		investment.add(new Element("Порядковый номер инвестиционного проекта", "investmentProjectSeqId",
				getPropertyNotNull("investmentProjectSeqId"), String.valueOf(i++)));
		investment.add(new Element("Год включения инвестиционного проекта", "investmentProjectYear",
				getPropertyNotNull("investmentProjectYear"), String.valueOf(i++)));
		investment.add(new Element("Вид перечня товаров", "investmentGoodsListKindCode",
				getPropertyNotNull("investmentGoodsListKindCode"), String.valueOf(i++)));
		investment.add(new Element("Порядковый номер инвестиционного проекта",
				"investmentProjectGoodsSeqId", getPropertyNotNull("investmentProjectGoodsSeqId"), String.valueOf(i++)));

		// Group id 461 with leaves 462 and 463.
		Element delayPayments = new Element("Отсрочка платежей (№48)", "delayPayments",
				getPropertyNotNull("delayPayments"), String.valueOf(i++));
		decl.add(delayPayments);
		delayPayments.add(new Element("Код вида таможенного платежа", "PaymentMode.code",
				getPropertyNotNull("PaymentMode.code"), String.valueOf(i++)));
		delayPayments.add(new Element("Конечная дата (посл. день срока отсрочки)", "DelayDate",
				getPropertyNotNull("DelayDate"), String.valueOf(i++)));

		// Guarantee group, id 464, with six leaves from 465 to 470.
		Element guarantee = new Element("Гарантия (№52)", "guarantee", getPropertyNotNull("guarantee"),
				String.valueOf(i++));
		decl.add(guarantee);
		guarantee.add(new Element("Код способа", "PaymentWay.code", getPropertyNotNull("PaymentWay.code"), String.valueOf(i++)));
		guarantee.add(new Element("Сумма гарантии (BYN)", "guaranteeAmount", getPropertyNotNull("guaranteeAmount"),
				String.valueOf(i++)));
		guarantee.add(new Element("Номер гарантии", "guaranteeDocumentNumber", getPropertyNotNull("guaranteeDocumentNumber"),
				String.valueOf(i++)));
		guarantee.add(new Element("Дата гарантии", "guaranteeDocumentDate",
				getPropertyNotNull("guaranteeDocumentDate"), String.valueOf(i++)));
		guarantee.add(
				new Element("УНП", "guaranteeUNP", getPropertyNotNull("guaranteeUNP"), String.valueOf(i++)));
		guarantee.add(new Element("Код МФО банка", "bank.code", getPropertyNotNull("bank.code"), String.valueOf(i++)));

		// The last group takes id 471 and its eight leaves take 472 to 479, so the counter ends at
		// 480. Below the root there are 480 nodes in all: 65 groups and 415 leaves.
		Element calculationDetails = new Element("Подробности подсчета (В)", "calculationDetails",
				getPropertyNotNull("calculationDetails"), String.valueOf(i++));
		decl.add(calculationDetails);
		calculationDetails.add(new Element("Код таможенного платежа", "payment.code", getPropertyNotNull("payment.code"),
				String.valueOf(i++)));
		calculationDetails.add(
				new Element("Сумма таможенного платежа", "sum", getPropertyNotNull("sum"), String.valueOf(i++)));
		calculationDetails.add(new Element("Код валюты платежа", "calculationDetails.currency.code",
				getPropertyNotNull("calculationDetails.currency.code"), String.valueOf(i++)));
		calculationDetails.add(new Element("УНП", "unp.code", getPropertyNotNull("unp.code"), String.valueOf(i++)));
		calculationDetails.add(new Element("Номер платежного документа", "numberDoc",
				getPropertyNotNull("numberDoc"), String.valueOf(i++)));
		calculationDetails.add(new Element("Дата платежного документа", "docDate", getPropertyNotNull("docDate"),
				String.valueOf(i++)));
		calculationDetails.add(new Element("Код способа платежа", "calculationDetails.mode.code",
				getPropertyNotNull("calculationDetails.mode.code"), String.valueOf(i++)));
		calculationDetails.add(new Element("Дата уплаты (для корректировок)", "paymentDate",
				getPropertyNotNull("paymentDate"), String.valueOf(i++)));

		// Returns the root. Only the caller holds it after this, so each call yields a separate
		// tree whose flags come from the prop loaded at the start of that call.
		return decl;

	}
}
