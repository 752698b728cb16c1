/*
 * Runs the same kind of browser-driven checks over further declaration kinds (KDT, TD, EPI, DCC2,
 * ST, GTD and a US one), reusing declaration, synchronize and paymentDocument from
 * CalculationJobsTest, so the 2019 rate classifiers exist before any figure is checked. The KDT
 * fee test links a graph B line, a payment document of that line and a fee document and follows
 * the residue through two write-offs. The other tests post values through synchronize or Save and
 * read the computed values back from lists, fields or the JSON answer.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.CalculationJobsTest.declaration;
import static com.torvaren.customs.activity.CalculationJobsTest.paymentDocument;
import static com.torvaren.customs.activity.CalculationJobsTest.synchronize;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.classifier;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.create;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.list;
import static com.torvaren.customs.activity.RecordJobsTest.field;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.child;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvaren.ujs.engine.WebApp.Browser;

/**
 * The calculations on the other kinds and fields: the fee written off the payment documents of a KDT,
 * graphs 22/23 of a DT of one ware, the way of payment of graph B, the refinancing rate of a US payment, the values
 * of TD and EPI wares, the DCC2 rate, the ST wares' currencies, the user's price, the outlays of a GTD.
 */
public class CalculationKindsJobsTest {

	/** A line of graph B of the KDT of context kdt paying the sum of payment code 1010; its context. */
	static String kdtLine(Browser b, String kdt, String sum) throws Exception {
		// Like line in CalculationJobsTest but for KDTCalculationDetails with payment code 1010
		// fixed and no payer code.
		b.post("engine.do?cmd=Null,Create,SetKDTCalculationDetailsNew,Save,Add&typeName=KDTCalculationDetails&typeChild="
				+ "calculationDetalis&cid=" + kdt + ",csc,same,same,same&op=form", "payment.code", "1010", "sum", sum);
		return b.cid();
	}

	/** A payment document of the line, as SetKDTPaymentDocumentNew fills it; its page. */
	static String kdtDocument(Browser b, String line) throws Exception {
		// Adds a payment document under the line and lets SetKDTPaymentDocumentNew fill it; the
		// page is returned so its fields can be read before saving.
		return b.get("engine.do?cmd=Null,Create,Add,SetKDTPaymentDocumentNew&typeName=KDTPaymentDocument&typeChild="
				+ "KDTPaymentDocument&cid=" + line + ",csc,same,same&op=form");
	}

	@Test
	public void kdtFeeIsWrittenOffTheDocumentsOfItsLinesWhichTakeTheDeclarantsUnp() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		// A KDT declaration only; declaration is not called in this test.
		create(b, "SetDTNew", "KDTDec", cid);
		String id = paymentDocument(b, "136", "190000136", "500");
		// The new document is filled with currency 933; its context is read just after, so the
		// document can be saved with the fee document's payer code.
		assertEquals("933", field(kdtDocument(b, kdtLine(b, cid[0], "200")), "currency.code"));
		String doc = b.cid();
		b.post("engine.do?cmd=Save&cid=" + doc + "&op=form", "unp.code", "190000136", "sum", "200");
		assertEquals(1, rows(b.get("engine.do?cmd=Null,ComissionWriteOffList&cid=" + doc + ",csc&op=list")));
		b.get("engine.do?cmd=KdtComissionWriteOffActivity&iid=" + id + "&typeName=KDTPaymentDocument&typeChild=KDTPaymentDocument&cid="
				+ doc + "&op=form");
		// 500 − 200 = 300 left on the fee document, and its debits list shows the 200 under code
		// 1010.
		assertEquals("300", field(b.get("engine.do?cmd=Load&typeName=PaymentComission&iid=" + id + "&cid=csc&op=form"), "residue"));
		assertTrue(list(b, b.cid(), "debits").contains("<td>200</td><td>1010</td><td>КДТ</td>"));
		// A document of a second line takes the payer code already used in the first one,
		// 190000136.
		assertEquals("190000136", field(kdtDocument(b, kdtLine(b, cid[0], "50")), "unp.code"));
		String next = b.cid();
		String json = synchronize(b, next, null, "numberDoc", "numberDoc", "137", "docDate", "14.06.2019", "sum", "50");
		// Number 137 matches no fee document, so the answer says none was found.
		assertTrue(json, json.contains("П/П № 137 от 14.06.2019 с кодом 1010 не найдено."));
		json = synchronize(b, next, null, "numberDoc", "numberDoc", "136", "docDate", "14.06.2019", "sum", "50");
		// Document 136 is found and the answer reports 200 + 50 = 250 written off and 500 − 250 =
		// 250 left.
		assertTrue(json, json.contains("Списано=250\\\\nОстаток=250"));
	}

	@Test
	public void graphs22And23OfADeclarationOfOneWareGoToTheWareAndTheTotalIsChecked() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		// The declaration total 2000 differs from the sum of the invoice costs 1000 + 500 = 1500,
		// which brings the message; its value is 2000 × 3.0011 = 6002.2.
		String json = synchronize(b, cid[0], "totalCost", "2000");
		assertTrue(json, json.contains("Гр.22 не равна сумме фактурных стоимостей (Сумма Гр. 42 = 1500.0)."));
		assertTrue(json, json.contains("[\"6 002.2\"]"));
		String[] one = new String[1];
		// A second declaration with a single ware, where graph 22 and the rate are passed on to
		// that ware.
		create(b, "SetDTNew", "DTIm40", one);
		json = synchronize(b, one[0], "currency", "currency.code", "currency.code", "840", "currency.alpha3", "USD", "applyRateDate",
				"15.06.2019");
		assertTrue(json, json.contains("\"currencyExchange.currency\"],\"descriptions\":[\"\"],\"values\":[[\"3.0011\"]]"));
		child(b, one[0], "DTWare", "wares", "wareIndex", "1");
		// An empty applyRateDate goes with the total 1200, then the rate 3.0011 at ratio 1 and 7
		// places are set one by one.
		synchronize(b, one[0], null, "totalCost", "totalCost", "1200", "applyRateDate", "");
		synchronize(b, one[0], "currencyExchange", "currencyExchange.currency", "currencyExchange.currency", "3.0011", "currencyRatio", "1");
		synchronize(b, one[0], "placeCount", "7");
		String wares = list(b, one[0], "wares");
		// The single ware gets the cost 1200, its value 1200 × 3.0011 = 3601.32 and the 7 places.
		assertTrue(wares, wares.contains("<td>1 200</td>") && wares.contains("<td>3 601.32</td>") && wares.contains("<td>7</td></tr>"));
	}

	@Test
	public void paymentWay41KeepsTheAcceptDateAndAUsPaymentTakesTheRefinancingRateOfItsDate() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		b.get("engine.do?cmd=Null,Create,SetDTCalculationDetailsNew&typeName=DTCalculationDetails&cid=" + cid[0] + ",csc,same&op=form");
		String line = b.cid();
		classifier(b, line, "mode", "code", "41", "name", "Отсрочка", "onDate", "01.01.2019");
		classifier(b, line, "mode", "code", "22", "name", "Зачёт", "onDate", "01.01.2019");
		// The line is saved with accept date 20.06.2019 before the mode is switched.
		b.post("engine.do?cmd=Save,Add&typeChild=calculationDetalis&cid=" + line + ",same&op=form", "acceptDate", "20.06.2019");
		synchronize(b, line, "mode", "mode.code", "41");
		// With mode 41 the accept date stays as saved; mode 22 clears it.
		assertEquals("20.06.2019", field(b.get("engine.do?cmd=Switch&cid=" + line + "&op=form"), "acceptDate"));
		synchronize(b, line, "mode", "mode.code", "22");
		assertEquals("", field(b.get("engine.do?cmd=Switch&cid=" + line + "&op=form"), "acceptDate"));
		String[] us = new String[1];
		create(b, "SetDTNew", "DTUSUL", us);
		child(b, us[0], "DTUSWare", "wares", "wareIndex", "1");
		child(b, b.cid(), "DTUSCustomPaymentsCalculation", "payments", "mode.code", "9130");
		String payment = b.cid();
		// For the US payment the rate date 15.06.2019 gives 8.25; 15.06.2018 lies outside every
		// refinancing rate period and brings the message.
		assertTrue(synchronize(b, payment, "rateUseDate", "15.06.2019").contains("\"rate\"],\"descriptions\":[\"\"],\"values\":[[\"8.25\"]]"));
		String json = synchronize(b, payment, "rateUseDate", "15.06.2018");
		assertTrue(json, json.contains("Значение ставки рефинансирования на дату применения ставки отсутствует в классификаторе."));
	}

	@Test
	public void valuesOfTdAndEpiWaresAndTheDcc2RateComeFromTheRateClassifier() throws Exception {
		Browser b = Browser.login("admin", "admin");
		// Called only so the rate classifiers exist; the declaration's contexts are not needed.
		declaration(b, new String[3]);
		b.get("engine.do?cmd=Create&typeName=TDCommonImport&cid=csc&op=form");
		String td = b.cid();
		b.post("engine.do?cmd=Save&cid=" + td + "&op=form", "declarationDate", "15.06.2019", "currencyRatio", "1", "totalCost", "700",
				"currencyExchangeUSD.currency", "3.0011");
		child(b, td, "TDWare", "wares", "wareIndex", "1", "currencyCode.code", "840");
		String ware = b.cid();
		// 700 × 3.0011 = 2100.77 for the TD ware; with currency 999, which has no rate, the value
		// cannot be computed.
		assertTrue(synchronize(b, ware, "invoiceCost", "700").contains("[\"2 100.77\",\"700\"]"));
		String json = synchronize(b, ware, null, "invoiceCost", "invoiceCost", "700", "currencyCode.code", "999");
		assertTrue(json, json.contains("Не указан курс для выбранной валюты. Таможенная стоимость не может быть рассчитана."));
		synchronize(b, td, "currencyExchange", "currencyExchange.currency", "3");
		// After the TD rate is set to 3, the ware's value becomes 700 × 3 = 2100.
		assertTrue(list(b, td, "wares").contains("<td>2 100</td>"));
		b.get("engine.do?cmd=Create,SetEpiNew&typeName=EpiAutoDeclaration&cid=csc&op=form");
		String epi = b.cid();
		b.post("engine.do?cmd=Save&cid=" + epi + "&op=form", "declarationDate", "15.06.2019");
		child(b, epi, "EpiAutoWareConsignment", "wareConsignment", "currency.code", "840", "currency.alpha3", "USD", "currencyRatio", "1",
				"currencyExchange.currency", "3.0011");
		String consignment = b.cid();
		child(b, consignment, "EpiAutoWare", "wares", "currencyCode.code", "840");
		// EPI ware: 100 × 3.0011 = 300.11.
		assertTrue(synchronize(b, b.cid(), "invoiceCost", "100").contains("[\"300.11\"]"));
		synchronize(b, consignment, "totalCost", "250");
		String wares = list(b, consignment, "wares");
		// The consignment total 250 is passed on to its only ware: 250 × 3.0011 = 750.28 after
		// rounding 750.275.
		assertTrue(wares, wares.contains("<td>250</td><td>840</td>") && wares.contains("<td>750.28</td>"));
		b.get("engine.do?cmd=Create,SetDcc2New&typeName=Dcc2Declaration&cid=csc&op=form");
		String dcc = b.cid();
		b.post("engine.do?cmd=Save&cid=" + dcc + "&op=form", "declarationDate", "15.06.2019");
		// Choosing currency 840 for the DCC2 declaration fills both rates with 3.0011 and the
		// ratio with 1.
		assertTrue(synchronize(b, dcc, "currency", "currency.code", "840").contains("[\"3.0011\",\"3.0011\",\"1\"]"));
	}

	@Test
	public void wareCurrenciesThatDifferClearTheStsAndTheUsersPriceGivesTheCorrection() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		String[] st = new String[1];
		create(b, "SetSTNew", "STDeclaration", st);
		b.post("engine.do?cmd=Save&cid=" + st[0] + "&op=form", "currency.code", "840", "totalCost", "900");
		child(b, st[0], "STWare", "wares", "wareIndex", "1", "currencyCode.code", "840");
		child(b, st[0], "STWare", "wares", "wareIndex", "2");
		// The second ST ware is switched to currency 978 while the first has 840, and the
		// declaration's currency and total are expected to be cleared.
		synchronize(b, b.cid(), "currencyCode", "currencyCode.code", "978");
		String page = b.get("engine.do?cmd=Switch&cid=" + st[0] + "&op=form");
		assertEquals("", field(page, "currency.code"));
		assertEquals("", field(page, "totalCost"));
		b.get("engine.do?cmd=CreateFilterByExample,CreateClassifier&clazz=UserTSCostClassifier&typeName=x&cid=csc,csc&op=classifier");
		b.post("engine.do?cmd=SaveUserTSCostClassifier&cid=" + b.cid() + "&op=classifier", "code", "8703", "name", "Авто", "cost", "45.5",
				"currencyCode", "840", "currencyAlpha3", "USD", "goodsQuantity", "1", "unitCode", "796", "unitShort", "ШТ", "onDate",
				"01.01.2019");
		// Choosing the user's price by its code 8703 fills the correction's currency, quantity and
		// unit from that classifier record.
		String json = synchronize(b, cid[1], "userTSCost", "userTSCost.code", "8703");
		assertTrue(json, json.contains("[\"840\",\"USD\",\"1\",\"796\",\"ШТ\"]"));
	}

	@Test
	public void outlaysOfAGtdAreSplitToItsWaresByWeightAndItsPlacesAreSummed() throws Exception {
		Browser b = Browser.login("admin", "admin");
		declaration(b, new String[3]);
		String[] gtd = new String[1];
		// A GTD with ratio 1 and rate 3.0011 holding two wares: 30 and 70 kg, 1000 and 500 in
		// invoice cost, 3 and 4 places.
		create(b, "SetCargoNew", "Import21Declaration", gtd);
		b.post("engine.do?cmd=Save&cid=" + gtd[0] + "&op=form", "declarationDate", "15.06.2019", "currencyRatio", "1",
				"currencyExchange.currency", "3.0011", "currencyExchangeUSD.currency", "3.0011");
		String[] weights = { "30", "70" };
		String[] costs = { "1000", "500" };
		String[] wares = new String[2];
		String[] charges = new String[2];
		for (int i = 0; i < 2; i++) {
			child(b, gtd[0], "CargoWare", "wares", "wareIndex", String.valueOf(i + 1), "invoiceCost", costs[i], "grossWeight", weights[i],
					"placeAmount", String.valueOf(i + 3));
			wares[i] = b.cid();
			// The charge is added under the ware and then also loaded into the declaration's
			// charges list on the next line.
			charges[i] = child(b, wares[i], "TransportCharges", "charges", "invoiceCost", costs[i]);
			b.get("engine.do?cmd=Null,Load,Add&typeName=TransportCharges&iid=" + charges[i] + "&typeChild=charges&cid=" + gtd[0]
					+ ",csc,same&op=form");
		}
		b.get("engine.do?cmd=Null,CommonOutlay&cid=" + gtd[0] + ",csc&op=form");
		String outlay = b.cid();
		// Currency 840 fills the rate 3.0011 of the common outlay, and 400 is kept with that
		// currency and rate.
		assertTrue(synchronize(b, outlay, "currency45", "currency45.code", "840").contains("[\"3.0011\"]"));
		String json = synchronize(b, outlay, "commonOutlay45", "400");
		assertTrue(json, json.contains("[\"840\",\"3.0011\",\"400\"]"));
		b.get("engine.do?cmd=transport.Save&cid=" + outlay + "&op=form");
		// One request builds the charges list, fills default outlays, computes the graph 46 outlay
		// and stores it; the list context is kept for DeleteOutlays.
		b.get("engine.do?cmd=Null,CommonOutlay,CreateListEc,DefaultOutlay,Compute46Outlay,Store&attrName=charges&cid=" + gtd[0]
				+ ",csc,same,same,same,same&op=list");
		String split = b.cid();
		String values = list(b, gtd[0], "wares");
		assertTrue(values, values.contains("<td>3 001</td><td>1 120</td>") && values.contains("<td>1 501</td><td>780</td>"));
		b.get("engine.do?cmd=Load&typeName=TransportCharges&iid=" + charges[0] + "&cid=csc&op=form");
		String charge = b.cid();
		synchronize(b, charge, "anotherCorrections", "100");
		// A correction of 100 on the first charge makes its custom cost 3001 + 100 = 3101.
		assertEquals("3 101", field(b.get("engine.do?cmd=Switch&cid=" + charge + "&op=form"), "customCost"));
		b.get("engine.do?cmd=DeleteOutlays&cid=" + split + "&op=list");
		// DeleteOutlays removes every charge, so the declaration's list is empty.
		assertEquals(0, rows(list(b, gtd[0], "charges")));
		synchronize(b, wares[1], "placeAmount", "4");
		// The declaration's places are the sum over the wares, 3 + 4 = 7.
		assertEquals("7", field(b.get("engine.do?cmd=Switch&cid=" + gtd[0] + "&op=form"), "placeAmount"));
	}
}
