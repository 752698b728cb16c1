/*
 * Drives the running web application through Browser sessions to check classifier pick-lists and
 * look-ups, the duplicate checks made when classifier rows are saved, regulation look-ups by ware
 * code, the nomenclature tree and the SQL mapping functions. Each test stores its classifier rows
 * with the shared store helper and logs in. It then builds a declaration and its child records
 * through helpers of the other test classes, requests engine.do commands and asserts on codes or
 * text in the returned HTML. Context ids from Browser.cid() chain the requests, so a list is
 * opened in the context of the form whose values it should follow. Codes prefixed Q or V6 mark the
 * rows each test stores, and the assertions check both their presence and their absence.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.RecordJobsTest.field;
import static com.torvaren.customs.activity.RecordJobsTest.span;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.child;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.declaration;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.rows;
import static com.torvaren.customs.activity.SupportJobsTest.newUser;
import static com.torvaren.customs.activity.SupportJobsTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.hibernate.Session;
import org.junit.Test;

import com.torvaren.configurator.context.SingleSessionContext;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.WebApp.Browser;

/**
 * The classifiers and the regulation look-ups through the running web application.
 */
public class ClassifierJobsTest {

	/** A new classifier row of the type through its filter, CreateClassifier and the save command; returns the page. */
	static String newRow(Browser b, String type, String save, String... fields) throws Exception {
		// The three requests must run in this order: the full-view filter opens a list context for
		// the type, CreateClassifier is started from it, and the save posts the field pairs to
		// whatever context cid() reports after CreateClassifier, which is the new row's form.
		b.get("engine.do?cmd=CreateFilterFullView&clazz=" + type + "&typeName=x&cid=csc&op=list");
		b.get("engine.do?cmd=Null,CreateClassifier&cid=" + b.cid() + ",csc&op=classifier");
		return b.post("engine.do?cmd=" + save + "&cid=" + b.cid() + "&op=classifier", fields);
	}

	/**
	 * Of the nine deal operations stored here, the list must show Q01 and hide Q07, whose current
	 * regime 10 differs from the ware's 40, and Q08, whose end date 31.12.2018 is before the
	 * declaration date 01.06.2019.
	 */
	@Test
	public void dealOperationsOfTheWaresRegimeValidOnTheDeclarationDateInTheUsersPages() throws Exception {
		for (int i = 1; i <= 6; i++) {
			// The expression i < 6 gives Q01 to Q05 the regime 40 and leaves Q06 with none.
			store(new Object[] { "DealOperationClassifier", "code", "Q0" + i, "name", "Сделка " + i, "currRegime", i < 6 ? "40" : null });
		}
		// The two transport types differ only in kind, 30 and 20, for the border transport check
		// at the end of the test.
		store(new Object[] { "DealOperationClassifier", "code", "Q07", "name", "Для выпуска 10", "currRegime", "10" },
				new Object[] { "DealOperationClassifier", "code", "Q08", "name", "Утратила силу", "offDate", Util.getDate("31.12.2018") },
				new Object[] { "DealOperationClassifier", "code", "Q09", "name", "Сделка 9", "prevRegime", "10" },
				new Object[] { "TransportTypeClassifier", "code", "Q31", "name", "Тягач", "kind", "30" },
				new Object[] { "TransportTypeClassifier", "code", "Q21", "name", "Вагон", "kind", "20" });
		Browser admin = Browser.login("admin", "admin");
		newUser(admin, "pages5");
		Browser b = Browser.login("pages5", "p");
		// The settings page names its field by an iid, and the saved value goes into the parameter
		// "value" plus that iid; going by the row counts below, the value 5 sets the number of
		// rows per page for this user.
		String iid = field(b.get("engine.do?cmd=ShowSettings&op=settings"), "iid");
		b.post("engine.do?cmd=SaveSettings&cid=0&op=settings", "iid", iid, "value" + iid, "5");
		// A one-element array lets declaration() hand back the new declaration's context in
		// cid[0].
		String[] cid = new String[1];
		declaration(b, cid, "declarationDate", "01.06.2019");
		// The ware's preceding mode 10 is the value that Q09's prevRegime also holds.
		child(b, cid[0], "DTWare", "wares", "MainCustomsModeCode.code", "40", "PrecedingCustomsModeCode.code", "10");
		b.get("engine.do?cmd=SetGlobalInstance&cid=" + cid[0] + "&op=form");
		String page = b.get("engine.do?cmd=Null,CreateFilter&typeName=dealOperation&cid=" + cid[0] + ",csc&op=list");
		assertTrue(page.contains(">Q01<") && !page.contains(">Q07<") && !page.contains(">Q08<"));
		// The size span holds the total number of matches and rows() counts the rows on this page:
		// 7 matches at 5 per page.
		assertEquals("7 5", span(page, "size") + " " + rows(page));
		// Next with index 1 moves to the second page, which holds the remaining 7 - 5 = 2 rows.
		page = b.get("engine.do?cmd=Next&index=1&cid=" + b.cid() + "&op=list");
		assertEquals(2, rows(page));
		child(b, cid[0], "DTBorderTransportMeans", "DTBorderTransportMeans", "transportKindCode.code", "30");
		// The filter runs in the context current after child(), the new border transport means
		// with kind 30, so Q31 (kind 30) is listed and Q21 (kind 20) is not.
		page = b.get("engine.do?cmd=Null,CreateFilter&typeName=TypeTransportCode&cid=" + b.cid() + ",csc&op=list");
		assertTrue(page.contains(">Q31<") && !page.contains(">Q21<"));
	}

	@Test
	public void tunedFiltersGiveWayToTheFullListAndToASearchByCode() throws Exception {
		store(new Object[] { "CommonBorderCustomsClassifier", "code", "Q6611", "name", "Брест", "countryCodeLit", "BY" },
				new Object[] { "CommonBorderCustomsClassifier", "code", "Q6612", "name", "Брест-ДАП", "countryCodeLit", "BY" },
				new Object[] { "CommonBorderCustomsClassifier", "code", "Q0216", "name", "Смоленск", "countryCodeLit", "RU" });
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		// The declaration's customs country is BY, the country of the two Q66 offices.
		declaration(b, cid, "customsCountry.code", "112", "customsCountry.alpha2", "BY");
		String tuned = b.get("engine.do?cmd=Null,CreateFilter&typeName=borderCustoms&cid=" + cid[0] + ",csc&op=list");
		assertTrue(tuned.contains(">Q6611<") && tuned.contains(">Q6612<") && !tuned.contains(">Q0216<"));
		// With _is_full_filter_=true the country tuning is dropped and the RU office Q0216 appears
		// too.
		String full = b.get("engine.do?cmd=Null,CreateFilter&typeName=borderCustoms&_is_full_filter_=true&cid=" + cid[0] + ",csc&op=list");
		assertTrue(full.contains(">Q0216<"));
		// The search runs in the full list's context; the code Q66 matches Q6611 and Q6612 but not
		// Q0216, so 2 rows come back.
		String found = b.post("engine.do?cmd=Search&cid=" + b.cid() + "&op=list", "code", "Q66");
		assertEquals(2, rows(found));
	}

	/** The pick-list of the field of the form in context cid, its rows with codes from V6 only; returns the page. */
	static String pick(Browser b, String cid, String field, String... more) throws Exception {
		// The code=V6 parameter restricts the list to this document's V6 rows; only more[0] is
		// used and it is appended as it stands, so it must begin with "&".
		return b.get("engine.do?cmd=Null,CreateFilter&typeName=" + field + "&code=V6" + (more.length > 0 ? more[0] : "") + "&cid=" + cid + ",csc&op=list");
	}

	/** The form of a new declaration of the kind saved with the fields; returns its context. */
	static String form(Browser b, String kind, String... fields) throws Exception {
		// Create opens the form in a new context, and cid() is read before the save so that the
		// fields post to that form; with no fields the save posts no values.
		b.get("engine.do?cmd=Create&typeName=" + kind + "&cid=csc&op=form");
		String cid = b.cid();
		b.post("engine.do?cmd=Save&cid=" + cid + "&op=form", fields);
		return cid;
	}

	@Test
	public void tdPickListsFollowTheCountryOfDeliveryAndEachSubjectsCountryNumberAndAddress() throws Exception {
		store(new Object[] { "CommonBorderCustomsClassifier", "code", "V6B1", "name", "Брест", "countryCodeLit", "BY" },
				new Object[] { "CommonBorderCustomsClassifier", "code", "V6B2", "name", "Смоленск", "countryCodeLit", "RU" },
				new Object[] { "CommonRailwayStationClassifier", "code", "V6S1", "name", "Брест-Центральный", "countryCode", "112" },
				new Object[] { "CommonRailwayStationClassifier", "code", "V6S2", "name", "Москва", "countryCode", "643" },
				new Object[] { "BelarusSubjectClassifier", "code", "V6R1", "name", "ООО Ромашка" },
				new Object[] { "NewForeignSubjectClassifier", "code", "V6F1", "name", "Vostok GmbH", "uniqueNumber", "V6-1", "city", "Berlin" },
				new Object[] { "NewForeignSubjectClassifier", "code", "V6F2", "name", "Vostok GmbH", "uniqueNumber", "V6-2", "city", "Hamburg" });
		Browser b = Browser.login("admin", "admin");
		// The transit form's delivery country is BY (112), and its recipient has the unique number
		// V6-2 and the city Berlin.
		String td = form(b, "TDCommonImport", "deliveryCustomsCountry.code", "112", "deliveryCustomsCountry.alpha2", "BY",
				"recipientOrgRegCountryCode.code", "276", "recipientForeign.uniqueNumber", "V6-2", "recipient.name", "Vostok GmbH",
				"recipient.city", "Berlin");
		// Offices follow the delivery country's alpha-2 code: V6B1 is BY, V6B2 is RU.
		String page = pick(b, td, "deliveryCustomsOffice");
		assertTrue(page.contains(">V6B1<") && !page.contains(">V6B2<"));
		// Stations follow the numeric country code: V6S1 has 112 and V6S2 has 643, and the full
		// filter brings V6S2 back.
		page = pick(b, td, "railwayStation");
		assertTrue(page.contains(">V6S1<") && !page.contains(">V6S2<"));
		assertTrue(pick(b, td, "railwayStation", "&_is_full_filter_=true").contains(">V6S2<"));
		// The recipient list keeps V6F2, whose unique number V6-2 matches the form, and drops V6F1
		// and the row of the other subject classifier, V6R1.
		page = pick(b, td, "recipient");
		assertTrue(page.contains(">V6F2<") && !page.contains(">V6F1<") && !page.contains(">V6R1<"));
		// V6R1, hidden from the recipient list, is offered for the declarant.
		assertTrue(pick(b, td, "declarant").contains(">V6R1<"));
		// The recipientForeign list follows the address instead: V6F1 has the form's city Berlin,
		// while V6F2 has the matching number but the city Hamburg.
		page = pick(b, td, "recipientForeign");
		assertTrue(page.contains(">V6F1<") && !page.contains(">V6F2<"));
	}

	@Test
	public void pickListsOfTheOtherKindsFollowTheirTypeProcedureCategoryDocumentAndTheDateTyped() throws Exception {
		store(new Object[] { "USRatesClassifier", "code", "V6U1", "name", "M1 физ. лица", "categoryCode", "M1", "sign", "2" },
				new Object[] { "USRatesClassifier", "code", "V6U2", "name", "M1 юр. лица", "categoryCode", "M1", "sign", "1" },
				new Object[] { "DealOperationClassifier", "code", "V6D1", "name", "Купля", "typeCode", "21", "currRegime", "40" },
				new Object[] { "DealOperationClassifier", "code", "V6D2", "name", "Мена", "typeCode", "ИМ" },
				new Object[] { "PurposeMovingClassifier", "code", "V6P1", "name", "Для выпуска", "typeDecl", "ИМ40" },
				new Object[] { "PurposeMovingClassifier", "code", "V6P2", "name", "Для транзита", "typeDecl", "ТТ" },
				new Object[] { "DocAdditionalInfoClassifier", "code", "V6A1", "name", "Контракт", "docCode", "03011" },
				new Object[] { "DocAdditionalInfoClassifier", "code", "V6A2", "name", "Инвойс", "docCode", "04021" },
				new Object[] { "CurrencyExchangeClassifier", "code", "V6C", "currency", 2.1, "onDate", Util.getDate("01.01.2019"),
						"offDate", Util.getDate("31.03.2019") },
				new Object[] { "CurrencyExchangeClassifier", "code", "V6C", "currency", 2.2, "onDate", Util.getDate("01.04.2019") },
				new Object[] { "ForeignSubjectClassifier", "code", "V6K1", "name", "Kowalski" });
		Browser b = Browser.login("admin", "admin");
		form(b, "DTUSFL");
		// Both rate rows have category M1, so only their sign separates them in the DTUSFL ware's
		// list: V6U1 (sign 2) is shown and V6U2 (sign 1) is not.
		child(b, b.cid(), "DTUSFLWare", "wares", "transpCategory.code", "M1");
		String page = pick(b, b.cid(), "UTRate");
		assertTrue(page.contains(">V6U1<") && !page.contains(">V6U2<"));
		// V6D1 carries type 21 and regime 40, like the Import21Declaration form, while V6D2
		// carries type ИМ.
		page = pick(b, form(b, "Import21Declaration", "currRegime.code", "40"), "dealOperation");
		assertTrue(page.contains(">V6D1<") && !page.contains(">V6D2<"));
		// V6P1's typeDecl ИМ40 fits the DTIm40 kind, and V6P2's ТТ does not.
		page = pick(b, form(b, "DTIm40"), "purposeMoving");
		assertTrue(page.contains(">V6P1<") && !page.contains(">V6P2<"));
		String dt = form(b, "DTDeclaration");
		child(b, dt, "DTWare", "wares", "wareIndex", "1");
		String ware = b.cid();
		// The presented document's code 03011 equals V6A1's docCode, so only V6A1 is offered in
		// that document's context.
		child(b, ware, "DTPresentedDocument", "DTPresentedDocument", "PrDocumentModeCode.code", "03011");
		page = pick(b, b.cid(), "docAdditionalInfo");
		assertTrue(page.contains(">V6A1<") && !page.contains(">V6A2<"));
		child(b, ware, "DTPrecedingDocument", "DTPrecedingDocument", "precedingDocumentNumber", "1");
		String preceding = b.cid();
		// SetGlobalInstance runs on the declaration before the preceding document's currency
		// look-ups, with the same step as the deal-operation test.
		b.get("engine.do?cmd=SetGlobalInstance&cid=" + dt + "&op=form");
		// The application date 15.03.2019 falls within V6C's first period, 01.01 to 31.03.2019, at
		// rate 2.1; 10.04.2019 falls after the second period's start, 01.04.2019, at 2.2.
		assertTrue(pick(b, preceding, "RawCurrency", "&filterPrefix.rawApplicationDate=15.03.2019").contains("<td>2.1</td>"));
		assertTrue(pick(b, preceding, "RawCurrency", "&filterPrefix.rawApplicationDate=10.04.2019").contains("<td>2.2</td>"));
		// With declarant country 616 the declarant list offers V6K1, a row of
		// ForeignSubjectClassifier.
		assertTrue(pick(b, form(b, "DcdDeclaration", "declarantCountry147.code", "616"), "declarant").contains(">V6K1<"));
	}

	@Test
	public void aRefinancingRateOfTheSameDayOrAnOverlapIsRefusedANewOneEndsTheLast() throws Exception {
		Browser b = Browser.login("admin", "admin");
		// A numeric iid span on the returned page shows that the save succeeded.
		assertTrue(span(newRow(b, "RefinancingRateClassifier", "SaveRefinancingRateClassifier", "onDate", "01.01.2035", "rate", "9.75"), "iid")
				.matches("\\d+"));
		// A second rate with the same start date is refused with a message saying one already
		// exists for 01.01.2035.
		String page = newRow(b, "RefinancingRateClassifier", "SaveRefinancingRateClassifier", "onDate", "01.01.2035", "rate", "9");
		assertTrue(page.contains("Для даты начала 01.01.2035 в справочнике уже содержится ставка рефинансирования."));
		newRow(b, "RefinancingRateClassifier", "SaveRefinancingRateClassifier", "onDate", "01.07.2035", "rate", "9.5");
		b.get("engine.do?cmd=CreateFilterFullView&clazz=RefinancingRateClassifier&typeName=x&cid=csc&op=list");
		// Searching for a rate in force on 30.06.2035 finds the January row ending that day:
		// saving the 01.07.2035 rate closed the previous one the day before its start.
		assertTrue(b.post("engine.do?cmd=Search&cid=" + b.cid() + "&op=list", "onDate", "30.06.2035").contains("01.01.2035</td><td>30.06.2035"));
		// A span from 01.03 to 01.04.2035 lies inside periods that are already covered, so it is
		// refused.
		page = newRow(b, "RefinancingRateClassifier", "SaveRefinancingRateClassifier", "onDate", "01.03.2035", "offDate", "01.04.2035", "rate", "8");
		assertTrue(page.contains("Для указанного промежутка времени в справочнике уже есть записи."));
	}

	@Test
	public void aSecondUserTsCostOfTheCodeAndCountryIsAskedForAndTheWaresCostsFillTheClassifier() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] row = { "code", "9603100000", "countryAlpha2", "CN", "name", "Метлы", "cost", "2", "onDate", "01.01.2021" };
		assertTrue(span(newRow(b, "UserTSCostClassifier", "SaveUserTSCostClassifier", row), "iid").matches("\\d+"));
		// Saving the same code, country and other fields again is answered with the duplicate
		// message and no iid.
		String page = newRow(b, "UserTSCostClassifier", "SaveUserTSCostClassifier", row);
		assertTrue(page.contains("Код товара 9603100000, страна происхождения CN уже содержит подконтрольную цену."));
		// Posting the same row with toSave=1 to the context of the refused save stores it after
		// all.
		assertTrue(span(b.post("engine.do?cmd=SaveUserTSCostClassifier&toSave=1&cid=" + b.cid() + "&op=classifier", row), "iid").matches("\\d+"));
		String[] cid = new String[1];
		declaration(b, cid, "declarationDate", "01.01.2021");
		child(b, cid[0], "DTWare", "wares", "nomenclature.code", "9603210000", "country.alpha2", "CN", "corAssessedCost.cost", "3");
		String ware = b.cid();
		// The fill runs in the ware's context with considerCountry=1, from the ware's code,
		// country CN and cost 3.
		b.get("engine.do?cmd=dt.FillUserTSCostClassifier&considerCountry=1&cid=" + ware + "&op=form");
		page = b.get("engine.do?cmd=Null,CreateFilter&typeName=userTSCost&cid=" + ware + ",csc&op=list");
		// One row after the first fill and still one after the second, so repeating the fill adds
		// no second matching row.
		assertEquals(1, rows(page));
		b.get("engine.do?cmd=dt.FillUserTSCostClassifier&considerCountry=1&cid=" + ware + "&op=form");
		assertEquals(1, rows(b.get("engine.do?cmd=Null,CreateFilter&typeName=userTSCost&cid=" + ware + ",csc&op=list")));
	}

	@Test
	public void legacyRowsMapToTypesAndIdsThroughTheSqlFunctions() throws Exception {
		Browser.login("admin", "admin"); // the database of the application
		SingleSessionContext context = new SingleSessionContext();
		// A separate Hibernate session on the application's database, opened with null arguments,
		// used only for raw JDBC through session.connection().
		Session session = context.createSession(null, null);
		try {
			// The transaction lets the finally block roll the inserted row back, so id 7 stays
			// free for the next run.
			session.beginTransaction();
			Connection con = session.connection();
			con.createStatement().execute("INSERT INTO SDO.GTD VALUES (7, '06611/010621/0000007', '0', 'ZI')");
			// One query evaluates all six SQL functions on the single inserted row.
			ResultSet rs = con.createStatement().executeQuery("SELECT MAP_TO_CLASS('GTD', 'G44', NOMER_GTD, DOP_NOMER),"
					+ " MAP_TO_ID('GTD', NOMER_GTD, DOP_NOMER), CLASS_TYPEDCL('ИМ', 'TYPE ID'), CLASS_TYPEDCL('ИМ', 'GW'),"
					+ " CLASS_TYPEDCL('ИМTIR', 'TYPE ID'), NUMBER('x') FROM SDO.GTD WHERE id = 7");
			rs.next();
			// The values are read in select order: class, id, three CLASS_TYPEDCL results, then
			// NUMBER of the non-numeric text 'x', which must give 0.0.
			assertEquals("39 7 8 9 2030 0.0", rs.getInt(1) + " " + rs.getLong(2) + " " + rs.getInt(3) + " " + rs.getInt(4) + " " + rs.getInt(5)
					+ " " + rs.getDouble(6));
		} finally {
			// Rollback comes before close, and the context is destroyed last.
			session.getTransaction().rollback();
			session.close();
			context.destroy();
		}
	}

	@Test
	public void measuresOfTheWaresCodeAndWhetherItsPresentedDocumentsCoverThem() throws Exception {
		// The rows form one chain: ware code 9604 belongs to list QL, QL with kind QK and subtype
		// S1 is tied to declaration type ИМ, and DocNoTariff requires document Q1011 for that
		// combination.
		store(new Object[] { "NomenclatureClassifier", "code", "9604", "longName", "Зонты" },
				new Object[] { "DeclarationTypeClassifier", "code", "ИМ", "kindCode", "Q3", "name", "Импорт" },
				new Object[] { "TypeAndConditionClassifier", "code", "Q11", "typeCode", "ИМ", "kindCode", "QK", "subTypeCode", "S1" },
				new Object[] { "NoTariffTypeListClassifier", "code", "QL1", "noTariffListCode", "QL", "kindCode", "QK", "subTypeCode", "S1" },
				new Object[] { "NoTariffListClassifier", "code", "QL", "longName", "Лицензируемые товары" },
				new Object[] { "NoTariffClassifier", "code", "QN", "nomenclatureCode", "9604", "noTariffListCode", "QL" },
				new Object[] { "DocNoTariffClassifier", "code", "QD", "noTariffListCode", "QL", "kindCode", "QK", "subTypeCode", "S1",
						"registrationDocCode", "Q1011", "groups", "1" },
				new Object[] { "RegistrationClassifier", "code", "Q1011", "name", "Лицензия" });
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		declaration(b, cid, "declarationDate", "01.06.2021");
		child(b, cid[0], "DTWare", "wares", "nomenclature.code", "9604000000");
		String ware = b.cid();
		// The ware code 9604000000 starts with 9604; the page shows the type, the list's name and
		// the required document code.
		String page = b.get("engine.do?cmd=Null,tariff.Current,tariff.Refresh&dontVerify=1&cid=" + ware + ",csc,same&op=noTariff");
		assertTrue(page.contains("тип ИМ") && page.contains("Лицензируемые товары") && page.contains(">Q1011<"));
		String validate = "engine.do?cmd=Null,ValidateNoTariffAll&cid=" + cid[0] + ",csc&op=noTariff";
		// span() finds elements by id, so the status element's class is rewritten as an id before
		// it is read.
		assertEquals("не представлены документы", span(b.get(validate).replace("class=\"presented\"", "id=\"presented\""), "presented"));
		// Presenting a Q1011 document in the ware flips the same validation to "documents
		// presented".
		child(b, ware, "DTPresentedDocument", "DTPresentedDocument", "PrDocumentModeCode.code", "Q1011");
		assertEquals("документы представлены", span(b.get(validate).replace("class=\"presented\"", "id=\"presented\""), "presented"));
	}

	@Test
	public void specialRequirementsOfTheWaresCodeUnderItsProcedure() throws Exception {
		store(new Object[] { "TSSpecialRequirementClassifier", "code", "QR", "nomenclatureCode", "9605", "requirementListCode", "QRL",
				"requirement", "Указать материал" },
				new Object[] { "TSSpecialRequirementListClassifier", "code", "QRL", "name", "Дорожные наборы" },
				new Object[] { "TSSpecialRequirementModeListClassifier", "code", "QRM", "customsModeCode", "40", "requirementListCode", "QRL" });
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		declaration(b, cid);
		child(b, cid[0], "DTWare", "wares", "nomenclature.code", "9605000000", "MainCustomsModeCode.code", "40");
		// Ware code 9605000000 under mode 40 reaches requirement QR through the mode list QRM and
		// the requirement list QRL.
		String page = b.get("engine.do?cmd=Null,requirements.Current,requirements.Refresh&dontVerify=1&cid=" + b.cid() + ",csc,same&op=specialRequirements");
		assertTrue(page.contains("Указать материал") && page.contains("Дорожные наборы"));
		// A refresh that posts only a code and a date, with no procedure, returns the
		// missing-procedure message and no rows.
		page = b.post("engine.do?cmd=requirements.Refresh&cid=" + b.cid() + "&op=specialRequirements", "nomenclature.code", "9605", "date", "01.06.2021");
		assertTrue(page.contains("Не задана таможенная процедура.") && rows(page) == 0);
	}

	@Test
	public void theWaresValuePerUnitInDollarsBesideTheReferenceAndTheUsersOwn() throws Exception {
		// The reference row (cost 4.0) and the user's row (cost 5.0) both cover the ware's code
		// under CN and unit 166.
		store(new Object[] { "TSCostClassifier", "code", "9606210000", "name", "Пуговицы", "cost", 4.0, "countryLet", "CN", "unitDig", "166",
				"PR_KNTR", "T" },
				new Object[] { "UserTSCostClassifier", "code", "9606", "name", "Пуговицы", "cost", 5.0, "countryAlpha2", "CN", "unitCode", "166" });
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		declaration(b, cid, "declarationDate", "01.06.2021");
		String ware = child(b, cid[0], "DTWare", "wares", "wareIndex", "1", "nomenclature.code", "9606210000", "country.alpha2", "CN",
				"customCost", "1250", "netWeight", "100");
		String validate = "engine.do?cmd=Null,ValidateTsCost&cid=" + cid[0] + ",csc&op=tsCost";
		// Before the declaration has a dollar rate, validation reports the missing rate instead of
		// comparing values.
		assertTrue(b.get(validate).contains("Не заполнен курс доллара США для декларации"));
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "currencyExchangeUSD.currency", "2.5");
		String page = b.get(validate);
		assertEquals(2, rows(page));
		// With rate 2.5 the ware's value per unit is 1250 / 2.5 / 100 = 5, shown in both rows, so
		// splitting on the calc cell gives 3 parts.
		assertTrue(page.split("class=\"calc\">5<").length == 3);
		assertTrue(page, page.contains("Товар 1:") && !page.contains("[]"));
		// CurrentFromValidation takes the ware's iid and opens that one ware's comparison in place
		// of the whole declaration's.
		page = b.get("engine.do?cmd=Null,CurrentFromValidation,tscost.Refresh&iid=" + ware + "&dontVerify=1&cid=" + b.cid() + ",csc,same&op=tsCost");
		assertTrue(page, page.contains(" CN, на ") && !page.contains("Товар 0"));
	}

	@Test
	public void theNomenclatureTreeFromItsRootDownTwoLevels() throws Exception {
		// Every row has an end date far in the future, so each one is in force when the tree is
		// read.
		store(new Object[] { "NomenclatureGroupClassifier", "code", "97", "longName", "Произведения искусства", "offDate", Util.getDate("01.01.2100") },
				new Object[] { "NomenclatureClassifier", "code", "9701", "longName", "Картины", "offDate", Util.getDate("01.01.2100") },
				new Object[] { "NomenclatureClassifier", "code", "970110", "longName", "картины, выполненные вручную", "offDate", Util.getDate("01.01.2100") },
				new Object[] { "NomenclatureClassifier", "code", "9702", "longName", "В ТН ВЭД ОТСУТСТВУЕТ", "offDate", Util.getDate("01.01.2100") });
		Browser b = Browser.login("admin", "admin");
		String tree = "engine.do?cmd=NomenclatureTreeBuilder&operation=get_children&op=nomenclatureTree&subcode=";
		// The root level shows group 97 with its code in bold and underlined, followed by its
		// name.
		assertTrue(b.get(tree + "root").contains("subcode=\"97\" ><a href=\"#\"><b><u>97</u></b> Произведения искусства"));
		String level = b.get(tree + "97");
		// Group 97's level lists 9701 but not 9702.
		assertTrue(level.contains("subcode=\"9701\"") && !level.contains("subcode=\"9702\""));
		// One more level down, 9701 lists 970110.
		assertTrue(b.get(tree + "9701").contains("subcode=\"970110\""));
	}
}
