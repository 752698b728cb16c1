/*
 * Drives the field synchronisation of the web application end to end, one test per group of
 * controls, each logging in as admin and working on a fresh declaration. Classifier rows are added
 * through a component's filter (classifier, row) or stored directly (store). Then sync posts the
 * named field with the form's values to Synchronize1, and the test looks for fragments of the JSON
 * answer: values filled into other fields, messages, the filter flag or a location.reload. Effects
 * on the declaration are read back from its form page with field or span. Child records are added
 * with child, and their context is read from b.cid() directly after that call.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.DeclarationKindsJobsTest.classifier;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.create;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.list;
import static com.torvaren.customs.activity.RecordJobsTest.field;
import static com.torvaren.customs.activity.RecordJobsTest.span;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.child;
import static com.torvaren.customs.activity.SupportJobsTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvaren.ujs.engine.WebApp.Browser;

/**
 * Field logic through the running web application: Synchronize1 runs the controls the schema joins to
 * a field (subjects, ID cards, countries, commodity code, transport, goods location, deal operation) on a DT, and
 * the form page renders its fields with the synchronisation hooks, the availability conditions and the document codes.
 */
public class FieldLogicJobsTest {

	/** Synchronize1 for the field of the component in context cid, the form's fields in the body; the JSON answer. */
	static String sync(Browser b, String cid, String component, String field, String... fields) throws Exception {
		// The trailing arguments are name, value pairs for the body. For example, sync(b, d,
		// "TradeCountry", "TradeCountry.code", "TradeCountry.code", "799") posts
		// TradeCountry.code=799 and runs the controls joined to TradeCountry.code in context d.
		return b.post("engine.do?cmd=Synchronize1&typeName=" + component + "&currentName=" + field + "&cid=" + cid + "&op=none", fields);
	}

	/** Stores a classifier row through the component's filter; its id. */
	static String row(Browser b, String parent, String component, String... fields) throws Exception {
		// Returns the text of the iid span on the page that classifier answers with, or null when
		// that page has no such span.
		return span(classifier(b, parent, component, fields), "iid");
	}

	/** A new DT (ИМ 40); its context. */
	static String dt(Browser b) throws Exception {
		// A one-slot array, because create hands the new context back through cid[0].
		String[] cid = new String[1];
		create(b, "SetDTNew", "DTIm40", cid);
		return cid[0];
	}

	@Test
	public void unknownCodeGetsTheControlsMessageSeveralOpenTheFilterAndNoClassifierNothing() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String d = dt(b);
		classifier(b, d, "TradeCountry", "code", "703", "name", "Словакия", "alpha2", "SK", "onDate", "01.01.2020");
		classifier(b, d, "TradeCountry", "code", "705", "name", "Словения", "alpha2", "SI", "onDate", "01.01.2020");
		// 799 matches neither stored code, so the answer has no choices, carries the control's
		// not-found message and sets filter to 0.
		assertTrue(sync(b, d, "TradeCountry", "TradeCountry.code", "TradeCountry.code", "799").contains(
				"\"choices\":[],\"messages\":[\"Такого значения в классификаторе не найдено.\"],\"filter\":\"0\""));
		// 70 is a prefix of both 703 and 705, so more than one row fits, and the answer sets
		// filter to 1 instead of filling a value.
		assertTrue(sync(b, d, "TradeCountry", "TradeCountry.code", "TradeCountry.code", "70").contains("\"filter\":\"1\""));
		// NoActionSynchronizeControl says nothing of an unknown code; a component without a classifier answers 0
		assertTrue(sync(b, d, "DATransportNationality", "DATransportNationality.code", "DATransportNationality.code", "799")
				.contains("\"choices\":[],\"messages\":[]"));
		assertTrue(sync(b, d, "customAgent", "customAgent.name", "customAgent.name", "X").endsWith("<json>0</json>"));
	}

	@Test
	public void recipientFromTheRegisterByUnpAndANewForeignOneStoredByName() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String d = dt(b);
		classifier(b, d, "recipient", "code", "190123455", "name", "ЛЕСНОЙ КРАЙ", "city", "МИНСК", "streetHouse", "УЛ. ЛЕНИНА, 5",
				"isSystem", "true", "onDate", "01.01.2020");
		// The name and city are sent empty because they are the fields the register row is
		// expected to fill.
		String rb = sync(b, d, "recipient", "recipient.code", "recipient.code", "190123455", "recipient.name", "", "recipient.city", "");
		// The expected run is the name, two empty fields, the city, then street and house, in that
		// order within the answer.
		assertTrue(rb, rb.contains("\"ЛЕСНОЙ КРАЙ\",\"\",\"\",\"МИНСК\",\"УЛ. ЛЕНИНА, 5\""));
		classifier(b, d, "recipientOrgRegCountryCode", "code", "276", "name", "Германия", "alpha2", "DE", "short", "ГЕРМАНИЯ", "onDate", "01.01.2020");
		// Choosing 276 as the recipient's registration country answers with location.reload rather
		// than field values.
		assertTrue(sync(b, d, "recipientOrgRegCountryCode", "recipientOrgRegCountryCode.code", "recipientOrgRegCountryCode.code", "276")
				.contains("location.reload"));
		// Synchronising the name together with a foreign unique number stores a foreign row under
		// DE4711; this answer is not checked.
		sync(b, d, "recipient", "recipient.name", "recipient.name", "MUELLER GMBH", "recipientForeign.uniqueNumber", "DE4711");
		// Asking again with the name emptied finds that row by DE4711, and its values start with
		// the number and then the name.
		assertTrue(sync(b, d, "recipient", "recipient.name", "recipient.name", "", "recipientForeign.uniqueNumber", "DE4711")
				.contains("\"values\":[[\"DE4711\",\"MUELLER GMBH\""));
	}

	@Test
	public void countryOfOriginFillsItsLettersAndNameAndTheDeclarationsOriginFromAllWares() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String d = dt(b);
		classifier(b, d, "TradeCountry", "code", "276", "name", "Германия", "alpha2", "DE", "short", "ГЕРМАНИЯ", "onDate", "01.01.2020");
		classifier(b, d, "TradeCountry", "code", "156", "name", "Китай", "alpha2", "CN", "short", "КИТАЙ", "onDate", "01.01.2020");
		// Choosing 156 writes 000 into TradeCountryRegion.code in the same answer.
		assertTrue(sync(b, d, "TradeCountry", "TradeCountry.code", "TradeCountry.code", "156").contains("\"names\":[\"TradeCountryRegion.code\"]"
				+ ",\"descriptions\":[\"\"],\"values\":[[\"000\"]]"));
		// The ware's country is synchronised in the ware's own context, read from b.cid() right
		// after child.
		child(b, d, "DTWare", "wares", "wareIndex", "1");
		// The stored row for 276 fills the short name, the code and the letters, in that order.
		assertTrue(sync(b, b.cid(), "country", "country.code", "country.code", "276", "country.alpha2", "", "country.short", "")
				.contains("\"values\":[[\"ГЕРМАНИЯ\",\"276\",\"DE\"]]"));
		// With a single ware, the declaration's originCountry.short takes that ware's short name.
		assertEquals("ГЕРМАНИЯ", field(b.get("engine.do?cmd=simple&cid=" + d + "&op=form"), "originCountry.short"));
		child(b, d, "DTWare", "wares", "wareIndex", "2");
		sync(b, b.cid(), "country", "country.code", "country.code", "156");
		// Once the two wares have different countries (276 and 156), originCountry.short becomes
		// ИЗ РАЗНЫХ instead of either name.
		assertEquals("ИЗ РАЗНЫХ", field(b.get("engine.do?cmd=simple&cid=" + d + "&op=form"), "originCountry.short"));
	}

	@Test
	public void commodityCodeFillsItsLongNameUnitAndHeadings() throws Exception {
		Browser b = Browser.login("admin", "admin");
		child(b, dt(b), "DTWare", "wares", "wareIndex", "1");
		String w = b.cid();
		// The 8703 heading is stored beside the full code, so AddWareNomenclature has a higher
		// level to show.
		classifier(b, w, "nomenclature", "code", "8703", "longName", "Автомобили легковые", "onDate", "01.01.2020");
		classifier(b, w, "nomenclature", "code", "8703231981", "longName", "Прочие, 1500-3000 см3", "unitCode", "796", "onDate", "01.01.2020");
		classifier(b, w, "unitAdd", "code", "796", "short", "ШТ", "onDate", "01.01.2020");
		// the units of its rates (TariffControl): a specific rate of import, an excise
		store(new Object[] { "PaymentsTypeClassifier", "code", "T49D", "paymentType", (short) 2, "direction", true },
				new Object[] { "PaymentsTypeClassifier", "code", "T49E", "paymentType", (short) 3 },
				new Object[] { "SubNomenclatureClassifier", "nomenclatureCode", "8703231981", "paymentTypeCode", "T49D", "unitCode", "796" },
				new Object[] { "SubNomenclatureClassifier", "nomenclatureCode", "8703231981", "paymentTypeCode", "T49E", "unitCode", "796" });
		// Only the long name is sent empty; the units arrive in blocks of their own.
		String answer = sync(b, w, "nomenclature", "nomenclature.code", "nomenclature.code", "8703231981", "nomenclature.longName", "");
		// The code fills its long name and the additional unit 796 with short name ШТ. Each of the
		// two payment types linked to the code (T49D and T49E) then adds a block with the same
		// unit, under the specific caption and the excise caption.
		assertTrue(answer, answer.contains("\"values\":[[\"Прочие, 1500-3000 см3\",\"8703231981\"]]")
				&& answer.contains("\"names\":[\"unitAdd.code\",\"unitAdd.short\"],\"descriptions\":[\"Код доп. ед. изм.(№ 41а)\",\"Кр. наим.\"],\"values\":[[\"796\",\"ШТ\"]]")
				&& answer.contains("\"Кр. наим. ед. изм.(спец.)\"],\"values\":[[\"796\",\"ШТ\"]]") && answer.contains("\"Кр. наим. ед. изм.(акциз)\"],\"values\":[[\"796\",\"ШТ\"]]"));
		// Saving the code on the ware first gives AddWareNomenclature a code to build its headings
		// from.
		b.post("engine.do?cmd=Save&cid=" + w + "&op=form", "nomenclature.code", "8703231981");
		// The expected text has an empty middle level between the 8703 heading and the full code's
		// name, hence the double separator.
		assertEquals("Автомобили легковые /  / Прочие, 1500-3000 см3", span(b.get("engine.do?cmd=AddWareNomenclature&cid=" + w + "&op=form"), "topNomenclature"));
	}

	@Test
	public void transportPickedFromItsClassifierIsCopiedToTheBorderAndTheGoodsLocationGivesTheOffice() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String d = dt(b);
		// The DT is saved before the transport child is added to it.
		b.get("engine.do?cmd=Save&cid=" + d + "&op=form");
		child(b, d, "DTDATransportMeans", "DTDATransportMeans", "sortIndex", "1");
		String t = b.cid();
		// row stores a transport record with its country, type, make and VIN, and returns the iid
		// used for the lookup below.
		String id = row(b, t, "transportRecord", "transportIdentifier", "TST50-1", "countryCode", "112", "countryAlpha2", "BY",
				"typeTransportCode", "31", "markiTSCode", "VOL", "markiTSName", "VOLVO", "vin", "YV2A4C2A1VA123456", "onDate", "01.01.2020");
		// The record is picked by iid in a GET rather than by typed text. The answer carries the
		// country code, the letters, the type, the make code, the make name and the VIN.
		String answer = b.get("engine.do?cmd=Synchronize1&typeName=transportRecord&currentName=transportRecord.transportIdentifier&iid=" + id
				+ "&cid=" + t + "&op=none");
		assertTrue(answer, answer.contains("[\"112\",\"BY\",\"31\",\"VOL\",\"VOLVO\",\"YV2A4C2A1VA123456\"]"));
		assertTrue(row(b, t, "transportRecord", "transportIdentifier", "TST50-2", "onDate", "01.01.2020").matches("\\d+")); // no code, same date
		b.post("engine.do?cmd=Save&cid=" + t + "&op=form", "transportRecord.transportIdentifier", "TST50-1");
		// Two commands run on d in one request: first the copy into the border transport, then a
		// Save.
		b.get("engine.do?cmd=DTCopy18To21Activity,Save&cid=" + d + "&op=form");
		// The border list shows the copied identifier, the VIN, the country code and the letters.
		assertTrue(list(b, d, "DTBorderTransportMeans").contains("<td>TST50-1</td><td>YV2A4C2A1VA123456</td><td>112</td><td>BY</td>"));
		classifier(b, d, "location", "licenseNumber", "5050/0000050", "customsCode", "06121", "onDate", "01.01.2020");
		// A goods location found by its licence number fills customsOffice.code with that row's
		// customs code.
		assertTrue(sync(b, d, "location", "location.licenseNumber", "location.licenseNumber", "5050/0000050")
				.contains("\"names\":[\"customsOffice.code\"],\"descriptions\":[\"\"],\"values\":[[\"06121\"]]"));
	}

	@Test
	public void dealOperation502ZeroesTheContractorsCountryAnd205DisablesTheOriginFields() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String d = dt(b);
		classifier(b, d, "dealOperation", "code", "502", "name", "Бартер", "isNotPay", "false", "onDate", "01.01.2020");
		classifier(b, d, "dealOperation", "code", "205", "name", "Безвозмездно", "isNotPay", "true", "onDate", "01.01.2020");
		// Code 502 writes 000 to both the contractor's country and region, as two consecutive
		// blocks of one answer.
		assertTrue(sync(b, d, "dealOperation", "dealOperation.code", "dealOperation.code", "502").contains("{\"names\":[\"contractorCountry.code\"],"
				+ "\"descriptions\":[\"\"],\"values\":[[\"000\"]]},{\"names\":[\"contractorRegion.code\"],\"descriptions\":[\"\"],\"values\":[[\"000\"]]}"));
		// Code 205, stored with isNotPay true, answers with the Без производства платежей text.
		assertTrue(sync(b, d, "dealOperation", "dealOperation.code", "dealOperation.code", "205").contains("\"Без производства платежей\""));
		// Saving 205 re-renders the form, where originCountry.short becomes a disabled label with
		// an empty cell.
		String page = b.post("engine.do?cmd=Save&cid=" + d + "&op=form", "dealOperation.code", "205");
		assertTrue(page.contains("<span class=\"dis\">originCountry.short</span></td><td></td>"));
		child(b, d, "DTWare", "wares", "wareIndex", "1", "customCost", "100");
		page = b.get("engine.do?cmd=simple&cid=" + b.cid() + "&op=form");
		// On a ware of that DT, customCost is disabled the same way, while invoiceCost is still an
		// input.
		assertTrue(page.contains("<span class=\"dis\">customCost</span></td><td></td>") && field(page, "invoiceCost") != null);
	}

	@Test
	public void formPageHooksItsFieldsToTheScriptAndShowsTheFieldsOfTheDocumentsKind() throws Exception {
		Browser b = Browser.login("admin", "admin");
		child(b, dt(b), "DTWare", "wares", "wareIndex", "1");
		String w = b.cid();
		String page = b.get("engine.do?cmd=simple&cid=" + w + "&op=form");
		// The ware form loads form.js, hooks the commodity code's onchange to synchronize with its
		// component name, and upper-cases typed keys.
		assertTrue(page.contains("<script src=\"form.js\"></script>") && page.contains("onchange=\"synchronize(this.name,'nomenclature',true,null,false)\"")
				&& page.contains("onkeypress=\"toUpperCase(event);\""));
		// «справочник» only for a component with a classifier
		assertTrue(page.contains("typeName=nomenclature&amp;cid=") && !page.contains("typeName=MainCustomsModeCode&amp;cid="));
		// form.js is served by the application and defines the synchronize function that the hooks
		// call.
		assertTrue(b.get("form.js").contains("function synchronize(name, typeName, noReset, iid)"));
		// A presented document of kind 09013 is added to the ware and then opened in its own
		// context.
		child(b, w, "DTPresentedDocument", "DTPresentedDocument", "PrDocumentModeCode.code", "09013");
		page = b.get("engine.do?cmd=simple&cid=" + b.cid() + "&op=form");
		// Kind 09013 has no prDocumentDateOn field. Saving kind 01011 brings the field in,
		// together with a script that applies filterDate to it.
		assertFalse(page.contains("name=\"prDocumentDateOn\""));
		page = b.post("engine.do?cmd=Save&cid=" + b.cid() + "&op=form", "PrDocumentModeCode.code", "01011");
		assertTrue(page.contains("name=\"prDocumentDateOn\"") && page.contains("<script>filterDate(document.getElementById('prDocumentDateOn'));</script>"));
		store(new Object[] { "RegistrationClassifier", "code", "02016", "name", "Накладная", "mask", "[g44kd]/XXXXXX" });
		// The mask's [g44kd] is replaced by the chosen code, so 02016 with the mask [g44kd]/XXXXXX
		// yields setMask('02016/XXXXXX').
		assertTrue(sync(b, b.cid(), "reg", "reg.code", "reg.code", "02016").contains("setMask('02016/XXXXXX')"));
	}

	@Test
	public void aMalformedUnpIsRefusedAndAWellFormedNewOneKeptAsTheUsersRow() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String d = dt(b);
		// 190123456 is refused with the format message and is not stored, while 290777127 below is
		// accepted.
		assertTrue(sync(b, d, "recipient", "recipient.code", "recipient.code", "190123456").contains(
				"\"messages\":[\"Формат УНН имеет неправильную структуру. \\n Значение не было внесено в классификатор.\""));
		sync(b, d, "recipient", "recipient.code", "recipient.code", "290777127");
		b.post("engine.do?cmd=Save&cid=" + d + "&op=form", "recipient.code", "290777127");
		// Synchronising recipient.name with a code and a name stores that name on the user's row
		// for the code.
		sync(b, d, "recipient", "recipient.name", "recipient.code", "290777127", "recipient.name", "НОВЫЙ ДОМ");
		// A later lookup by the code, with the name left empty, returns the stored name.
		assertTrue(sync(b, d, "recipient", "recipient.code", "recipient.code", "290777127", "recipient.name", "")
				.contains("\"НОВЫЙ ДОМ\""));
	}

	@Test
	public void preceding75EnablesTheRecipientsCountryOfAGtdImportAndIsStoredAtOnce() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		create(b, "Save", "Import21Declaration", cid);
		// Before any preceding regime is chosen, recipientCountry.code is a disabled label.
		assertTrue(b.get("engine.do?cmd=simple&cid=" + cid[0] + "&op=form").contains("<span class=\"dis\">recipientCountry.code</span></td><td></td>"));
		classifier(b, cid[0], "prevRegime", "code", "75", "name", "Переработка вне таможенной территории", "onDate", "01.01.2020");
		// Regime 75 answers with a page reload.
		assertTrue(sync(b, cid[0], "prevRegime", "prevRegime.code", "prevRegime.code", "75").contains("location.reload"));
		// Loading the record by its iid into a fresh csc context shows recipientCountry.code as an
		// input, so the sync alone stored the choice without a Save.
		assertTrue(field(b.get("engine.do?cmd=Load&typeName=Import21Declaration&iid=" + span(b.get("engine.do?cmd=simple&cid=" + cid[0]
				+ "&op=form"), "iid") + "&cid=csc&op=form"), "recipientCountry.code") != null);
	}

	@Test
	public void customsUnionKindsFillGraphs9And14FromTheRecipientTheForeignSubjectsAndTheCountriesOfTheirWares() throws Exception {
		store(new Object[] { "BelarusSubjectClassifier", "code", "190614005", "name", "ПОЛЕСЬЕ", "isSystem", Boolean.TRUE },
				new Object[] { "NewForeignSubjectClassifier", "uniqueNumber", "PL5213", "name", "WISLA SP", "city", "WARSZAWA", "isSystem", Boolean.TRUE },
				new Object[] { "CountryClassifier", "code", "616", "alpha2", "PL", "short", "ПОЛЬША" },
				new Object[] { "CountryClassifier", "code", "440", "alpha2", "LT", "short", "ЛИТВА" });
		Browser b = Browser.login("admin", "admin");
		String d = dt(b);
		// One recipient sync on the DT also fills the payer and the declarant, which are read back
		// from the form.
		sync(b, d, "recipient", "recipient.code", "recipient.code", "190614005", "recipient.name", "");
		String page = b.get("engine.do?cmd=simple&cid=" + d + "&op=form");
		assertTrue(field(page, "payer.name").equals("ПОЛЕСЬЕ") && field(page, "declarant.code").equals("190614005"));
		// The foreign subject's answer starts with its number, its name, two empty fields and the
		// city.
		assertTrue(sync(b, d, "recipientForeign", "recipientForeign.uniqueNumber", "recipientForeign.uniqueNumber", "PL5213")
				.contains("[[\"PL5213\",\"WISLA SP\",\"\",\"\",\"WARSZAWA\""));
		// The registration number BY/112/0007 answers with BY, БЕЛАРУСЬ and 112.
		assertTrue(sync(b, d, "declarantRegistrationNumber", "declarantRegistrationNumber.licenseNumber",
				"declarantRegistrationNumber.licenseNumber", "BY/112/0007").contains("[[\"BY\",\"БЕЛАРУСЬ\",\"112\"]]"));
		// a TD: the wares' countries of origin give the declaration's, «РАЗНЫЕ» once they differ; a Belarus driver's card is 03
		b.get("engine.do?cmd=Create&typeName=TDCommonImport&cid=csc&op=form");
		// The TD created by the GET above is current, so its context is taken here.
		String t = b.cid();
		child(b, t, "TDWare", "wares", "wareIndex", "1");
		sync(b, b.cid(), "country", "country.code", "country.code", "616");
		assertEquals("ПОЛЬША", field(b.get("engine.do?cmd=simple&cid=" + t + "&op=form"), "originCountry.short"));
		child(b, t, "TDWare", "wares", "wareIndex", "2");
		sync(b, b.cid(), "country", "country.code", "country.code", "440");
		// After a second ware from another country, the TD's originCountry.code becomes 999.
		assertEquals("999", field(b.get("engine.do?cmd=simple&cid=" + t + "&op=form"), "originCountry.code"));
		// 998 is accepted for originCountry without any message.
		assertTrue(sync(b, t, "originCountry", "originCountry.code", "originCountry.code", "998").contains("\"messages\":[]"));
		// Registration country 112 for the driver sets driverIdentityCard.code to 03.
		assertTrue(sync(b, t, "driverRegCountry", "driverRegCountry.code", "driverRegCountry.code", "112", "driverRegCountry.alpha2", "")
				.contains("{\"names\":[\"driverIdentityCard.code\"],\"descriptions\":[\"\"],\"values\":[[\"03\"]]}"));
	}

	@Test
	public void gtdDcdAndEpiSubjectsWarrantorsTransportAndTheMasksOfTheDocuments() throws Exception {
		store(new Object[] { "BelarusSubjectClassifier", "code", "190614018", "name", "ДНЕПР", "address", "ГОМЕЛЬ", "isSystem", Boolean.TRUE },
				new Object[] { "CountryClassifier", "code", "756", "alpha2", "CH", "short", "ШВЕЙЦАРИЯ" },
				new Object[] { "TransportKindClassifier", "code", "20", "name", "Железнодорожный" },
				new Object[] { "RegistrationClassifier", "code", "02015", "name", "Накладная", "mask", "[g44kd]/XXXXXX/[g44dd:dd.mm.yyyy]" });
		Browser b = Browser.login("admin", "admin");
		String[] g = new String[1];
		// g is reused, and each create below overwrites g[0] with the new declaration's context.
		create(b, "SetCargoNew", "Import21Declaration", g);
		// A declarant found by UNP fills the contractor fields and puts the same name into
		// customAgent.name.
		String answer = sync(b, g[0], "declarant", "declarant.code", "declarant.code", "190614018", "declarant.name", "");
		assertTrue(answer, answer.contains("\"contractor.") && answer.contains("[\"customAgent.name\"],\"descriptions\":[\"\"],\"values\":[[\"ДНЕПР\"]]"));
		assertTrue(sync(b, g[0], "recipientCountry", "recipientCountry.code", "recipientCountry.code", "756").contains("[\"recipientRegion.code\"],"
				+ "\"descriptions\":[\"\"],\"values\":[[\"000\"]]"));
		child(b, g[0], "CargoWare", "wares", "wareIndex", "1");
		// The document is added to the first ware with code 02015 and a date, which the mask later
		// uses.
		child(b, b.cid(), "Documents", "documents", "reg.code", "02015", "date", "05.11.2026");
		assertTrue(sync(b, b.cid(), "reg", "reg.code", "reg.code", "02015").contains("\"values\":[[\"02015\"]]"));
		// LoadMaskActivity replaces [g44kd] with the code and [g44dd:dd.mm.yyyy] with the
		// document's date in that pattern.
		assertTrue(b.get("engine.do?cmd=LoadMaskActivity&cid=" + b.cid() + "&op=form").contains("<script>setMask('02015/XXXXXX/05.11.2026');"));
		// a DCD: the rail needs measure 09; a warrantor that is no bank is taken from the register
		create(b, "SetDcdNew", "DcdDeclaration", g);
		// On a DCD, border transport 20 sets measure.code to 09.
		assertTrue(sync(b, g[0], "BorderTransport", "BorderTransport.code", "BorderTransport.code", "20").contains("[\"measure.code\"],"
				+ "\"descriptions\":[\"\"],\"values\":[[\"09\"]]"));
		// bank501 takes the subject's number, name and address from the register.
		assertTrue(sync(b, g[0], "bank501", "bank501.code", "bank501.code", "190614018").contains("[[\"190614018\",\"ДНЕПР\",\"ГОМЕЛЬ\"]]"));
		// an EPI consignment of an import: the recipient by UNP
		create(b, "SetEpiNew", "EpiRailwayDeclaration", g);
		// The consignment's procedure code ИМ is set first, and the recipient is then looked up in
		// the consignment's context.
		child(b, g[0], "EpiRailwayWareConsignment", "wareConsignment", "procedureCode", "ИМ");
		assertTrue(sync(b, b.cid(), "recipient", "recipient.code", "recipient.code", "190614018").contains("\"ДНЕПР\""));
	}
}
