/*
 * Drives the running web application as admin to convert a goods declaration into other
 * declaration kinds, then reads each made declaration back through Load and checks its fields, its
 * ware lists and the CONVERT rows of the user log. The goods helper builds the source declaration
 * with two wares valued 100 and 200. There are two routes: convertTypes goes through a DTIm40
 * example filter, and convertKind goes through a prefix-named choose page. Both post the chosen
 * wares as "wind", and made picks the new id out of the result table by kind and ware count.
 * Further tests cover validation errors with marking and QuickFixActivity, classifier-backed help,
 * and the rule engine's printed conversion map.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.DeclarationKindsJobsTest.classifier;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.create;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.list;
import static com.torvaren.customs.activity.RecordJobsTest.field;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.child;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.torvaren.customs.sql.JavaPrologTest;
import com.torvaren.ujs.engine.WebApp.Browser;

/**
 * Conversion, validation and the rules through the running web application: conversion of a declaration into other kinds (TypeConverter
 * and the Prolog conversion rules), validation by the rules with the error list, marks and quick fixes, field help
 * from a classifier, and the rule engine's command-line test.
 */
public class ConversionAndRulesJobsTest {

	/** A DTIm40 with the subjects, the fields, and two wares of 100 and 200; its context in cid[0], its id. */
	static String goods(Browser b, String[] cid, String... fields) throws Exception {
		// Creating first puts the new declaration's context into cid[0]; the Save then posts the
		// caller's field pairs to it, and the id is read from this Save's page rather than from
		// the later child pages.
		create(b, "SetDTNew", "DTIm40", cid);
		String page = b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", fields);
		// Ware i gets index i, a description and nomenclature code ending in i and a cost of i
		// followed by "00", so 100 and 200; the sum 300 and the lists of ware 2 checked by the
		// tests come from these.
		for (int i = 1; i <= 2; i++) {
			child(b, cid[0], "DTWare", "wares", "wareIndex", String.valueOf(i), "description", "Товар " + i, "nomenclature.code",
					"640399000" + i, "customCost", i + "00");
		}
		return RecordJobsTest.span(page, "iid");
	}

	static String goods(Browser b, String[] cid) throws Exception {
		// The registration number posted here is what a correction made from this declaration
		// later shows as CorrectionRegNum. Passing other fields to the first overload replaces
		// this whole set rather than adding to it.
		return goods(b, cid, "sender.code", "123", "sender.name", "Отправитель", "recipient.code", "190000001", "recipient.name",
				"Получатель", "declarant.code", "190000002", "declarant.name", "Декларант", "regNumA", "06650/101226/0001234");
	}

	/** The id of the one declaration of the kind the conversion page shows. */
	static String made(String page, String kind, int wares) {
		// Matches the result row whose link text is a number, whose kind cell equals kind and
		// whose fifth cell equals the ware count, with two free cells between; the id is the iid
		// of that row's link. If no row matches, the whole page is shown as the failure message.
		Matcher m = Pattern.compile("iid=(\\d+)[^>]*>\\d+</a></td>\\s*<td>" + kind + "</td>\\s*<td>[^<]*</td>\\s*<td>[^<]*</td>\\s*<td>" + wares + "</td>").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	static String convertKind(Browser b, String prefix, String from, String id, String to, String wind) throws Exception {
		// Opening the choose page leaves its context in the browser, and the post reads it through
		// b.cid(), so the two requests must stay in this order; wind carries the chosen ware
		// numbers, such as "2" or "1-2".
		b.get("engine.do?cmd=ConvertKindToKindChoose&prefix=" + prefix + "&typeName=" + from + "&iid=" + id + "&cid=csc&op=convert");
		return b.post("engine.do?cmd=ConvertKindToKind&prefix=" + prefix + "&typeName=" + to + "&cid=" + b.cid() + "&op=converted", "wind", wind);
	}

	static String convertTypes(Browser b, String id, String to, String wind) throws Exception {
		b.get("engine.do?cmd=CreateFilterByExample&clazz=DTIm40&typeName=DTIm40&cid=csc&op=list");
		// The filter's context is kept because ConvertTypes uses it twice: once to choose the
		// declaration and its wares, and once to post the target type.
		String filter = b.cid();
		// id may already hold several ids joined by "&iid=", which puts every source into one
		// choose request.
		b.get("engine.do?cmd=ConvertTypes&action=choose&iid=" + id + "&code=4&cid=" + filter + "&op=convert");
		return b.post("engine.do?cmd=ConvertTypes&typeName=" + to + "&cid=" + filter + "&op=converted", "wind", wind);
	}

	@Test
	public void goodsDeclarationBecomesTransitAndCorrectionWithItsSubjectsAndWares() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String id = goods(b, new String[1]);
		// Both wares are chosen, so the transit row must report 2 wares; the names read back below
		// are the posted ones in upper case.
		String td = made(convertTypes(b, id, "TDCommonTransit", "1-2"), "TDCommonTransit", 2);
		String page = b.get("engine.do?cmd=Load&typeName=TDCommonTransit&iid=" + td + "&cid=csc&op=form");
		assertEquals("ДЕКЛАРАНТ", field(page, "declarant.name"));
		assertEquals("ОТПРАВИТЕЛЬ", field(page, "sender.name"));
		assertTrue(field(page, "registrationNumber").endsWith(td));
		// b.cid() here is the context of the Load just before, so the list is that transit
		// declaration's wares.
		assertTrue(list(b, b.cid(), "wares").contains("<td>2</td><td>Товар 2</td><td></td><td>6403990002</td>"));
		// Only ware 2 is chosen, so the correction has a single ware, listed as number 1 with its
		// value 200.
		String kdt = made(convertKind(b, "kdt", "DTIm40", id, "KDTDec", "2"), "KDTDec", 1);
		assertTrue(b.get("engine.do?cmd=ConvertKindToKindChoose&prefix=fccp&typeName=DTIm40&iid=" + id + "&cid=csc&op=convert")
				.contains("ConvertKindToKindChooseWare&amp;prefix=fccp&amp;typeName=ImportFccpDeclaration&amp;"));
		page = b.get("engine.do?cmd=Load&typeName=KDTDec&iid=" + kdt + "&cid=csc&op=form");
		assertEquals("1", field(page, "kdtNumber"));
		assertEquals("06650/101226/0001234", field(page, "CorrectionRegNum"));
		assertEquals("190000001", field(page, "recipient.code"));
		assertTrue(list(b, b.cid(), "wares").matches("(?s).*<td>1</td><td>Товар 2</td>.*<td>200</td><td>200</td>.*"));
		String log = b.get("engine.do?cmd=simple&op=userLog");
		assertTrue(log.matches("(?s).*<td>CONVERT</td><td>admin</td><td>TDCommonTransit</td><td>[^<]*</td><td>" + td + "</td>.*"));
		assertTrue(log.matches("(?s).*<td>CONVERT</td><td>admin</td><td>KDTDec</td><td>[^<]*</td><td>" + kdt + "</td>.*"));
		b.get("engine.do?cmd=Load&typeName=TDCommonTransit&iid=" + td + "&cid=csc&op=form");
		// The conversions offered for the loaded transit declaration include the way back to a
		// goods declaration (prefix dt) but not the guarantee certificate, which is replaced by a
		// licence message.
		String offered = b.get("engine.do?cmd=simple&cid=" + b.cid() + "&op=conversions");
		assertTrue(offered.contains("prefix=dt&amp;") && !offered.contains("prefix=soFromTD"));
		assertTrue(offered.contains("Преобразование в сертификат обеспечения не входит в вашу лицензию."));
	}

	@Test
	public void twoGoodsDeclarationsBecomeTwoStatisticalDeclarations() throws Exception {
		Browser b = Browser.login("admin", "admin");
		// Two declarations are created and their ids joined so one request converts both; each
		// yields its own STImPeriodic, counted as the number of pieces split by the kind cell
		// minus one.
		String page = convertTypes(b, goods(b, new String[1]) + "&iid=" + goods(b, new String[1]), "STImPeriodic", "");
		assertEquals(page, 2, page.split("<td>STImPeriodic</td>").length - 1);
	}

	@Test
	public void transitDeclarationBecomesAGuaranteeCertificateOfItsGuaranteeAndTransportDocument() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String td = made(convertKind(b, "td", "DTIm40", goods(b, new String[1]), "TDCommonTransit", ""), "TDCommonTransit", 2);
		b.get("engine.do?cmd=Load&typeName=TDCommonTransit&iid=" + td + "&cid=csc&op=form");
		String cid = b.cid();
		// TDFillGraph52 with tSum 1500.5 fills the guarantee sum, which the certificate later
		// shows as invoiceCost "1 500.5".
		b.get("engine.do?cmd=td.TDFillGraph52&tSum=1500.5&cid=" + cid + "&op=form");
		child(b, cid, "TDContactListDeclarant", "TDContactListDeclarant", "code", "TE", "contact", "+375171111111");
		// The first iid in the transit declaration's ware list is taken as the ware that receives
		// the transport document.
		Matcher ware = Pattern.compile("iid=(\\d+)").matcher(b.get("engine.do?cmd=Null,CreateList&attrName=wares&cid=" + cid + ",csc&op=list"));
		assertTrue(ware.find());
		b.get("engine.do?cmd=Load&typeName=TDWare&iid=" + ware.group(1) + "&cid=csc&op=form");
		child(b, b.cid(), "TDPresentedDocument", "TDPresentedDocument", "PrDocumentModeCode.code", "02015", "prDocumentNumber", "CMR-555");
		// The certificate row reports 0 wares, while the declarant phone and the CMR document
		// checked below must come across from the transit declaration and its ware.
		String so = made(convertKind(b, "soFromTD", "TDCommonTransit", td, "GuaranteeCertificate", ""), "GuaranteeCertificate", 0);
		String page = b.get("engine.do?cmd=Load&typeName=GuaranteeCertificate&iid=" + so + "&cid=csc&op=form");
		assertEquals("ДЕКЛАРАНТ", field(page, "declarant.name"));
		assertEquals("+375171111111", field(page, "declarant.phone"));
		assertEquals("1 500.5", field(page, "invoiceCost"));
		assertEquals("BYN", field(page, "currency.alpha3"));
		assertTrue(list(b, b.cid(), "producedDocument").contains("<td>02015</td><td>CMR-НАКЛАДНАЯ</td><td>CMR-555</td>"));
	}

	@Test
	public void everyKindIsMadeOfItsSourceWithTheChosenWaresAndLogged() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		String dt = goods(b, cid);
		// This guarantee is added to the goods declaration so that the VDT made from it can be
		// checked for the guarantee row at the end.
		child(b, cid[0], "DTGuarantee", "DTGuarantee", "PaymentWay.code", "30", "guaranteeAmount", "500", "guaranteeDocumentNumber", "G-1");
		// source kind (the first one made of it), prefix, target kind, wares chosen, wares made
		String[][] conversions = {{"DTIm40", "kts", "KDTTs", "2", "1"}, {"DTIm40", "sd", "STDeclaration", "1-2", "2"},
				{"DTIm40", "us", "DTUSUL", "2", "1"}, {"DTIm40", "dts2", "ImportDts2Declaration", "1-2", "2"},
				{"DTIm40", "fccp", "ImportFccpDeclaration", "2", "1"}, {"DTIm40", "dcc2", "Dcc2Declaration", "", "2"},
				{"DTIm40", "vdtFromDT", "VDTDeclaration", "1-2", "2"}, {"VDTDeclaration", "dtFromVDT", "DTEDIm40", "2", "1"},
				{"DTIm40", "td", "TDCommonTransit", "", "2"}, {"TDCommonTransit", "dt", "DTIm40", "", "2"},
				{"TDCommonTransit", "tdts", "TDTSDeclaration", "", "0"}, {"TDCommonTransit", "epiRwFromTd", "EpiRailwayDeclaration", "2", "1"},
				{"TDCommonTransit", "epiFromTd", "EpiAutoDeclaration", "1-2", "2"}, {"EpiAutoDeclaration", "dtFromEPI", "DTIm40", "", "2"},
				{"EpiAutoDeclaration", "tdtsFromEPI", "TDTSDeclaration", "", "0"}, {"EpiAutoDeclaration", "soFromEPI", "GuaranteeCertificate", "", "0"}};
		// Keeps the first declaration made of each kind. Rows that make DTIm40 or TDTSDeclaration
		// again do not replace the first entry, so every source column names that first one, and
		// each source must be made by an earlier row of the table.
		Map<String, String> made = new HashMap<String, String>();
		made.put("DTIm40", dt);
		List<String> logged = new ArrayList<String>();
		for (String[] c : conversions) {
			String id = made(convertKind(b, c[1], c[0], made.get(c[0]), c[2], c[3]), c[2], Integer.parseInt(c[4]));
			if (!made.containsKey(c[2])) {
				made.put(c[2], id);
			}
			// Each expected log row is a regex with the kind and id; the date cell is matched by
			// [^<]*.
			logged.add("<td>CONVERT</td><td>admin</td><td>" + c[2] + "</td><td>[^<]*</td><td>" + id + "</td>");
		}
		String log = b.get("engine.do?cmd=simple&op=userLog");
		for (String line : logged) {
			assertTrue(line, Pattern.compile(line).matcher(log).find());
		}
		b.get("engine.do?cmd=Load&typeName=KDTTs&iid=" + made.get("KDTTs") + "&cid=csc&op=form");
		// The KDTTs made from ware 2 alone lists it renumbered as 1.
		assertTrue(list(b, b.cid(), "wares").contains("<td>1</td><td>Товар 2</td>"));
		b.get("engine.do?cmd=Load&typeName=VDTDeclaration&iid=" + made.get("VDTDeclaration") + "&cid=csc&op=form");
		assertTrue(list(b, b.cid(), "guaranties").contains("<td>30</td><td>500</td><td>BYN</td><td>G-1</td>"));
	}

	@Test
	public void validateListsTheErrorsMarksOneAndFixesTheOneWithASuggestion() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		// Only the declarant name and a future date are posted, so declarant.code stays empty;
		// those two give the two errors expected below.
		goods(b, cid, "declarant.name", "Декларант", "declarationDate", "31.12.2099");
		String errors = b.get("engine.do?cmd=Validate&check=true&cid=" + cid[0] + "&op=errors");
		assertEquals(errors, 2, rows(errors));
		assertTrue(errors.contains("<td>Ошибка</td><td>1</td><td>Общая</td>\n\t\t<td>declarant.code</td><td>Не заполнено обязательное поле: declarant.code</td>"));
		assertTrue(errors.contains("<td>Ошибка</td><td>2</td><td>Общая</td>\n\t\t<td>declarationDate</td><td>declarationDate: дата 31.12.2099 позже сегодняшней</td>"));
		// Marking rule dt_1 answers a JSON object carrying the new state, the marked flag and the
		// rule name.
		assertEquals("{\"state\":true,\"marked\":true,\"rule\":\"dt_1\"}",
				b.get("engine.do?cmd=MarkErrorActivity&rule=dt_1&mark=true&cid=" + cid[0] + "&op=none"));
		// After QuickFixActivity with index 1, one row remains and it is shown as marked; saving
		// declarant.code then leaves a list of size 0.
		errors = b.get("engine.do?cmd=QuickFixActivity&index=1&cid=" + cid[0] + "&op=errors");
		assertTrue(rows(errors) == 1 && errors.contains("отмечена"));
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "declarant.code", "190000002");
		assertTrue(b.get("engine.do?cmd=Validate&check=true&cid=" + cid[0] + "&op=errors").contains("<span id=\"size\">0</span>"));
	}

	@Test
	public void helpSuggestsTheCodesOfTheClassifierAndChecksTheValue() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		goods(b, cid);
		// Two currency rows are added: 944 is open-ended, while 398 was closed on 01.01.2021. The
		// help must offer 944 and must not mention 398.
		classifier(b, cid[0], "CustCostCurrencyCode", "code", "944", "name", "Азербайджанский манат", "alpha3", "AZN", "onDate", "01.01.2020");
		classifier(b, cid[0], "CustCostCurrencyCode", "code", "398", "name", "Тенге", "alpha3", "KZT", "onDate", "01.01.2020", "offDate",
				"01.01.2021");
		// 999 is in neither row, so the help also reports that the value is missing from the
		// classifier.
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "CustCostCurrencyCode.code", "999");
		String help = b.get("engine.do?cmd=HelpActivity&helpctx=1&help_context=CustCostCurrencyCode.code&cid=" + cid[0] + "&op=none");
		assertTrue(help, help.contains("\"value\" : \"944\"") && help.contains("\"message\" : \"944 - Азербайджанский манат\""));
		assertTrue(help, !help.contains("398") && help.contains("CustCostCurrencyCode.code: значения нет в справочнике"));
	}

	@Test
	public void ruleEngineTestPrintsTheConversionMap() throws Exception {
		// System.out is swapped for a UTF-8 autoflushing stream and restored in finally, even if
		// main throws, so the tests that follow print normally again.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			JavaPrologTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The map's first line names the kdt prefix, its target class and its rules file.
		assertTrue(printed.toString("UTF-8").startsWith("kdt -> KDTDeclaration (kdtdeclaration): kdt.pro\n"));
	}

	@Test
	public void goodsValueMustBeTheSumOfTheWaresAndOtherKindsGoThroughTheCommonRules() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		String id = goods(b, cid);
		// 350 differs from the wares' 100 + 200 = 300, which gives the single error;
		// QuickFixActivity with index 0 sets customCost to 300.
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "customCost", "350");
		String errors = b.get("engine.do?cmd=Validate&check=true&cid=" + cid[0] + "&op=errors");
		assertTrue(errors, rows(errors) == 1 && errors.contains("Общая таможенная стоимость 350 не равна сумме таможенной стоимости товаров 300"));
		assertEquals("300", field(b.get("engine.do?cmd=QuickFixActivity&index=0&cid=" + cid[0] + "&op=form"), "customCost"));
		// An empty wind gives a correction with 0 wares. Clearing its CorrectionRegNum and setting
		// a future date must give exactly those two errors, not the goods-value rule.
		String kdt = made(convertKind(b, "kdt", "DTIm40", id, "KDTDec", ""), "KDTDec", 0);
		b.get("engine.do?cmd=Load&typeName=KDTDec&iid=" + kdt + "&cid=csc&op=form");
		b.post("engine.do?cmd=Save&cid=" + b.cid() + "&op=form", "CorrectionRegNum", "", "declarationDate", "01.01.2100");
		errors = b.get("engine.do?cmd=Validate&check=true&cid=" + b.cid() + "&op=errors");
		assertTrue(errors, rows(errors) == 2 && errors.contains("declarationDate: дата 01.01.2100") && errors.contains("поле: CorrectionRegNum"));
	}

	@Test
	public void aValueDeclarationOfNoChosenWareSaysItsValueIsThePricePaid() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String id = goods(b, new String[1]);
		// Made with no ware chosen; dopInfo must then state that the customs value equals the
		// price paid or payable.
		String dcc = made(convertKind(b, "dcc1", "DTIm40", id, "ImportDcc1Declaration", ""), "ImportDcc1Declaration", 0);
		String page = b.get("engine.do?cmd=Load&typeName=ImportDcc1Declaration&iid=" + dcc + "&cid=csc&op=form");
		assertEquals("ТАМОЖЕННАЯ СТОИМОСТЬ ТОВАРОВ РАВНА ЦЕНЕ, ФАКТИЧЕСКИ УПЛАЧЕННОЙ ИЛИ ПОДЛЕЖАЩЕЙ УПЛАТЕ", field(page, "dopInfo"));
		assertTrue(field(page, "dccNumber").endsWith(dcc));
	}

	@Test
	public void subjectsOfAnImportDeclarationSwapInAnExportOne() throws Exception {
		Browser b = Browser.login("admin", "admin");
		// Only ware 2 goes to the export declaration. The sender takes the former recipient's name
		// and the recipient takes the former sender's code 123.
		String td = made(convertTypes(b, goods(b, new String[1]), "TDCommonExport", "2"), "TDCommonExport", 1);
		String page = b.get("engine.do?cmd=Load&typeName=TDCommonExport&iid=" + td + "&cid=csc&op=form");
		assertEquals("ПОЛУЧАТЕЛЬ", field(page, "sender.name"));
		assertEquals("123", field(page, "recipient.code"));
	}
}
