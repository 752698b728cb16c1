/*
 * Drives the running web application through a logged-in Browser, posting engine.do commands and
 * checking the returned pages, JSON and lists for computed values. Each test builds its own
 * declaration with declaration(), which also creates the shared currency and refinancing rate
 * classifiers on its first call. Within a test, requests are chained through context ids: most
 * requests read the cid that b.cid() returned after an earlier request, so the order of calls
 * matters. synchronize() posts field values to the form controls and returns their answer, while
 * line() and paymentDocument() build graph B lines and fee documents for the write-off tests.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.DeclarationKindsJobsTest.classifier;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.create;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.list;
import static com.torvaren.customs.activity.RecordJobsTest.field;
import static com.torvaren.customs.activity.RecordJobsTest.span;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.child;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvaren.ujs.engine.WebApp.Browser;

/**
 * Calculations through the running web application, on goods declarations of 15.06.2019 in US dollars whose
 * rates (USD 3.0011, EUR 4.0022) and refinancing rate (8.25) hold for 2019 only: graph B and its residues, surcharges,
 * the fee's write-off, rates, values, quantities, outlays and the correction by an assessed price.
 */
public class CalculationJobsTest {

	/**
	 * Set once the rate classifiers have been saved, so later declarations in the same JVM reuse
	 * them; it stays false if creating them throws, and the next call tries again.
	 */
	private static boolean rates;

	/** A DT in dollars with two wares (30 and 70 kg, 1000 and 500 dollars); its context in cid[0], the wares' in cid[1], cid[2]. */
	static void declaration(Browser b, String[] cid) throws Exception {
		// Creates the declaration and puts its context in cid[0] before anything else refers to
		// it.
		create(b, "SetDTNew", "DTIm40", cid);
		// The class lock keeps tests running in parallel from creating the classifiers twice,
		// since the check and the setting of rates both happen under it.
		synchronized (CalculationJobsTest.class) {
			if (!rates) {
				classifier(b, cid[0], "currency", "code", "840", "alpha3", "USD", "name", "USD", "onDate", "01.01.2019", "offDate",
						"31.12.2019");
				classifier(b, cid[0], "currencyExchangeUSD", "code", "840", "name", "USD", "onDate", "01.01.2019", "offDate",
						"31.12.2019", "currency", "3.0011");
				classifier(b, cid[0], "currencyExchangeEUR", "code", "978", "name", "EUR", "onDate", "01.01.2019", "offDate",
						"31.12.2019", "currency", "4.0022");
				// The refinancing rate classifier is made by three requests, the second and third
				// taking the context that b.cid() returns after the one before.
				b.get("engine.do?cmd=CreateFilterFullView&clazz=RefinancingRateClassifier&typeName=x&cid=csc&op=list");
				b.get("engine.do?cmd=Null,CreateClassifier&cid=" + b.cid() + ",csc&op=classifier");
				b.post("engine.do?cmd=SaveRefinancingRateClassifier&cid=" + b.cid() + "&op=classifier", "onDate", "01.01.2019",
						"offDate", "31.12.2019", "rate", "8.25");
				rates = true;
			}
		}
		// Both dates fall inside the 2019 validity of the rates above, and the currency is set to
		// 840/USD with ratio 1 before the save, so the wares below are priced in dollars.
		synchronize(b, cid[0], null, "applyRateDate", "applyRateDate", "15.06.2019", "declarationDate", "15.06.2019",
				"currency.code", "840", "currency.alpha3", "USD", "currencyRatio", "1");
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form");
		// Each child call leaves the new ware's context in b.cid(), so it is read right after the
		// call, before the next request changes it.
		child(b, cid[0], "DTWare", "wares", "wareIndex", "1", "invoiceCost", "1000", "grossWeight", "30", "netWeight", "25");
		cid[1] = b.cid();
		child(b, cid[0], "DTWare", "wares", "wareIndex", "2", "invoiceCost", "500", "grossWeight", "70", "netWeight", "65.5");
		cid[2] = b.cid();
	}

	/** The answer of the controls of the field name (of the component, when given) to the posted values. */
	static String synchronize(Browser b, String cid, String component, String name, String... values) throws Exception {
		// With one value the field name is paired with it, so synchronize(b, c, null, "rate",
		// "10") posts rate=10; with more, the values are themselves the name/value pairs and name
		// only says which control is changing.
		String[] fields = values.length == 1 ? new String[] { name, values[0] } : values;
		// Without a component no typeName goes into the URL.
		return b.post("engine.do?cmd=Synchronize1" + (component == null ? "" : "&typeName=" + component) + "&currentName="
				+ name + "&cid=" + cid + "&op=form", fields);
	}

	/**
	 * Java picks this overload over the varargs one for four string arguments, so such calls
	 * synchronize a single field of the form itself.
	 */
	static String synchronize(Browser b, String cid, String name, String value) throws Exception {
		return synchronize(b, cid, null, name, value);
	}

	@Test
	public void paymentsOfTheWaresAndGraphBGiveThePayersAccountAndTheResidues() throws Exception {
		// Each test logs in anew, so its contexts do not mix with another test's.
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		// The payment rests on a basis of 1000 in percent, so the rate of 10 below gives a
		// paymentSum of 100.
		child(b, cid[1], "DTCustomPaymentsCalculation", "payments", "mode.code", "2010", "featureCode.code", "ИУ",
				"PaymentCurrencyCode.code", "933", "unit", "%", "basis", "1000");
		String payment = b.cid();
		assertTrue(synchronize(b, payment, "rate", "10").contains("\"paymentSum\"],\"descriptions\":[\"\"],\"values\":[[\"100\"]]"));
		b.post("engine.do?cmd=Save&cid=" + payment + "&op=form");
		b.get("engine.do?cmd=Null,Create,SetDTCalculationDetailsNew&typeName=DTCalculationDetails&cid=" + cid[0] + ",csc,same&op=form");
		String line = b.cid();
		classifier(b, line, "payer", "code", "190000034", "name", "ООО Плательщик", "onDate", "01.01.2019", "accountCode",
				"BY20AKBB30120000000000000034", "bankCode", "AKBBBY2X");
		// Choosing the payer fills the line with the payer's account and bank code from the
		// classifier.
		String json = synchronize(b, line, "payer", "payer.code", "payer.code", "190000034", "payment.code", "2010", "sum", "60");
		assertTrue(json, json.contains("[\"BY20AKBB30120000000000000034\",\"AKBBBY2X\"]"));
		// the bank the line pays from becomes the payer's
		classifier(b, line, "bank", "code", "PJCBBY2X", "name", "Приорбанк", "onDate", "01.01.2019");
		// After the line's bank is set, the payer's account keeps its number but takes the line's
		// bank code.
		synchronize(b, line, "bank", "bank.code", "bank.code", "PJCBBY2X");
		json = synchronize(b, line, "payer", "payer.code", "payer.code", "190000034", "payment.code", "2010", "sum", "60");
		assertTrue(json, json.contains("[\"BY20AKBB30120000000000000034\",\"PJCBBY2X\"]"));
		// Saves the line and adds another with the given mode; synchronizing a sum of 60 then
		// shows the residue 100 − 60 = 40.
		b.post("engine.do?cmd=Save,Add&typeChild=calculationDetalis&cid=" + line + ",same&op=form", "mode.code", "БН");
		json = synchronize(b, line, "sum", "60");
		assertTrue(json, json.contains("<td>2010</td><td>933</td><td>100</td><td>60</td><td>40</td>"));
	}

	@Test
	public void graphBFromThePaymentsOfBothWaresWithTheDeclarantsAccount() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		classifier(b, cid[0], "declarant", "code", "190000342", "name", "ООО Декларант", "onDate", "01.01.2019", "accountCode",
				"BY20AKBB30120000000000000342", "bankCode", "AKBBBY2X");
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "declarant.code", "190000342");
		// The two wares pay 100 and 50 under the same payment code, and ComputeGrB is expected to
		// merge them into one line of 150 carrying the declarant's account and bank.
		child(b, cid[1], "DTCustomPaymentsCalculation", "payments", "mode.code", "2010", "PaymentCurrencyCode.code", "933", "paymentSum", "100");
		child(b, cid[2], "DTCustomPaymentsCalculation", "payments", "mode.code", "2010", "PaymentCurrencyCode.code", "933", "paymentSum", "50");
		b.get("engine.do?cmd=dt.ComputeGrB&cid=" + cid[0] + "&op=form");
		String lines = list(b, cid[0], "calculationDetalis");
		assertTrue(lines, rows(lines) == 1 && lines.contains("<td>2010</td><td>БН</td><td>933</td><td></td><td>150</td><td></td><td></td>"
				+ "<td>BY20AKBB30120000000000000342</td><td>AKBBBY2X</td><td>190000342</td>"));
	}

	@Test
	public void surchargeTakesTheRefinancingRateOfItsStartAndTheDeferralItsDate() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		// For 1000 from 01.03.2019 to 30.03.2019, that is 30 days counted inclusively, at 8.25 the
		// expected 6.88 equals 1000 × 8.25% × 30 / 360 rounded to cents.
		child(b, cid[0], "DTSurcharges", "surcharges", "mode.code", "2010", "basis", "1000", "startDate", "01.03.2019");
		String json = synchronize(b, b.cid(), "endDate", "30.03.2019");
		assertTrue(json, json.contains("[\"01.03.2019\",\"30.03.2019\",\"30\",\"8.25\",\"6.88\"]"));
		b.post("engine.do?cmd=Save&cid=" + b.cid() + "&op=form");
		// Moving the start to 11.03.2019 leaves 20 days to 30.03.2019 at the same rate.
		b.get("engine.do?cmd=dt.ApplySurchargeDate&date=11.03.2019&cid=" + cid[1] + "&op=form");
		assertTrue(list(b, cid[0], "surcharges").contains("<td>11.03.2019</td><td>30.03.2019</td><td>20</td><td>8.25</td>"));
		// A graph B line of 1000 for payment code 250 with no payer; the deferral is expected to
		// split it into 300 and 700, the 30 to 70 kg gross weight proportion of the two wares.
		line(b, cid[0], "250", "", "1000");
		String page = b.get("engine.do?cmd=CalculationPaymentsDelay&cid=" + cid[0] + "&op=form");
		assertEquals("250", field(page, "mode481.code"));
		assertEquals("30.07.2019", field(page, "paymentDate481"));
		String lines = list(b, cid[0], "calculationDetalis");
		assertTrue(lines, rows(lines) == 2 && lines.contains("<td>300</td>") && lines.contains("<td>700</td>"));
	}

	/** A fee payment document of the sum for the payer's payment code 1010; its id. */
	static String paymentDocument(Browser b, String number, String unp, String sum) throws Exception {
		// The save returns a page whose iid span is the new document's id; copied starts at 0 and
		// residue at the whole sum.
		b.get("engine.do?cmd=Create,SetPaymentComissionNew&typeName=PaymentComission&cid=csc,same&op=form");
		return span(b.post("engine.do?cmd=SavePaymentComission&cid=" + b.cid() + "&op=form", "numberDoc", number, "docDate",
				"14.06.2019", "unp.code", unp, "currency.code", "933", "payment.code", "1010", "suma", sum, "copied", "0",
				"residue", sum), "iid");
	}

	/** A line of graph B of the declaration of context d paying the sum of the payment code; its context. */
	static String line(Browser b, String d, String payment, String unp, String sum) throws Exception {
		// One request runs five commands, and the cid list gives one context per command, in the
		// same order as cmd.
		b.post("engine.do?cmd=Null,Create,SetDTCalculationDetailsNew,Save,Add&typeName=DTCalculationDetails&typeChild="
				+ "calculationDetalis&cid=" + d + ",csc,same,same,same&op=form", "payment.code", payment, "sum", sum, "unp.code", unp);
		return b.cid();
	}

	@Test
	public void feeIsWrittenOffThePaymentDocumentWhoseResidueShrinks() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		String id = paymentDocument(b, "36", "190000036", "500");
		// The line pays 200 of fee from the payer's 500 document, so after the write-off copied is
		// 200, residue 500 − 200 = 300, with one debit row.
		String line = line(b, cid[0], "1010", "190000036", "200");
		assertEquals(1, rows(b.get("engine.do?cmd=Null,ComissionWriteOffList&cid=" + line + ",csc&op=list")));
		String page = b.get("engine.do?cmd=ComissionWriteOffActivity&iid=" + id
				+ "&typeName=DTCalculationDetails&typeChild=calculationDetalis&cid=" + line + "&op=form");
		assertEquals("36", field(page, "numberDoc"));
		page = b.get("engine.do?cmd=Load&typeName=PaymentComission&iid=" + id + "&cid=csc&op=form");
		assertEquals("200", field(page, "copied"));
		assertEquals("300", field(page, "residue"));
		assertEquals(1, rows(list(b, b.cid(), "debits")));
	}

	@Test
	public void writeOffLargerThanADocumentTakesTheNextAndLeavesNoResidue() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		// The line's 200 exceeds the first document's 150, so the first is emptied to 0 and the
		// other 50 comes from the second, leaving 100 − 50 = 50; two graph B lines result.
		String first = paymentDocument(b, "361", "190000361", "150");
		String second = paymentDocument(b, "362", "190000361", "100");
		String line = line(b, cid[0], "1010", "190000361", "200");
		b.get("engine.do?cmd=ComissionWriteOffActivity&iid=" + first + "&iid=" + second
				+ "&typeName=DTCalculationDetails&typeChild=calculationDetalis&cid=" + line + "&op=form");
		assertEquals("0", field(b.get("engine.do?cmd=Load&typeName=PaymentComission&iid=" + first + "&cid=csc&op=form"), "residue"));
		assertEquals("50", field(b.get("engine.do?cmd=Load&typeName=PaymentComission&iid=" + second + "&cid=csc&op=form"), "residue"));
		assertEquals(2, rows(list(b, cid[0], "calculationDetalis")));
	}

	@Test
	public void feeIsNotWrittenOffTheDocumentOfAnotherPayer() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		String other = paymentDocument(b, "363", "190000363", "500");
		// The line's payer differs from the document's, so looking up document 363 finds none and
		// its residue stays 500.
		String line = line(b, cid[0], "1010", "190000364", "200");
		String json = synchronize(b, line, null, "numberDoc", "numberDoc", "363", "docDate", "14.06.2019", "currency.code", "933");
		assertTrue(json, json.contains("с кодом 1010 и УНП 190000364 не найдено"));
		assertEquals("500", field(b.get("engine.do?cmd=Load&typeName=PaymentComission&iid=" + other + "&cid=csc&op=form"), "residue"));
	}

	@Test
	public void ratesOfTheApplyRateDateComeFromTheRateClassifier() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		// The answer lists 3.0011 twice and then 4.0022, the rates saved in declaration() for that
		// date.
		String json = synchronize(b, cid[0], "applyRateDate", "15.06.2019");
		assertTrue(json, json.contains("[\"3.0011\",\"3.0011\",\"4.0022\"]"));
	}

	@Test
	public void rateMissingForTheDateOrDifferentFromTheClassifierIsSaid() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		// 15.06.2018 lies outside the 2019 rates, so none are found; then the typed 3.1 differs
		// from the classifier's 3.0011 on 15.06.2019.
		String json = synchronize(b, cid[0], null, "declarationDate", "declarationDate", "15.06.2018", "applyRateDate", "");
		assertTrue(json, json.contains("Не найдены курсы валют на дату декларации!"));
		json = synchronize(b, cid[0], "currencyExchangeUSD", "currencyExchangeUSD.currency", "currencyExchangeUSD.currency", "3.1", "applyRateDate",
				"15.06.2019");
		assertTrue(json, json.contains("Введенный курс валюты не совпадает с сегодняшним."));
	}

	@Test
	public void dominantCurrencyRecomputesTheWaresAndAWareWithoutCurrencyLeavesTheDeclarationAsItWas() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		create(b, "SetDTNew", "DTIm40", d);
		// This test makes its own 1999 PLN and CZK rates instead of calling declaration(), so they
		// do not overlap with the 2019 ones.
		classifier(b, d[0], "currency", "code", "985", "alpha3", "PLN", "name", "PLN", "onDate", "01.01.1999", "offDate", "31.12.1999");
		classifier(b, d[0], "currencyExchange", "code", "985", "currency", "0.8", "scale", "1", "onDate", "01.01.1999", "offDate",
				"31.12.1999");
		b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "declarationDate", "15.06.1999");
		child(b, d[0], "DTWare", "wares", "wareIndex", "1", "currencyCode.code", "985", "currencyCode.alpha3", "PLN", "invoiceCost", "1000");
		child(b, d[0], "DTWare", "wares", "wareIndex", "2", "invoiceCost", "10");
		String second = b.cid();
		// Ware 2 has no currency yet, so DominantCurrency answers with an error.
		assertTrue(b.get("engine.do?cmd=DominantCurrency&cid=" + d[0] + "&op=form").contains("Ошибка"));
		b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "placeCount", "2");
		// A second login reads the stored declaration in another HTTP session, showing that the
		// failed command left its currency code empty.
		assertEquals("", field(Browser.login("admin", "admin").get("engine.do?cmd=Load&typeName=DTIm40&iid="
				+ span(b.get("engine.do?cmd=simple&cid=" + d[0] + "&op=form"), "iid") + "&cid=csc&op=form"), "currency.code"));
		classifier(b, d[0], "currencyExchange", "code", "203", "currency", "0.2", "scale", "1", "onDate", "01.01.1999", "offDate",
				"31.12.1999");
		// With CZK at 0.2 and PLN at 0.8, ware 2's 100 CZK becomes 100 × 0.2 / 0.8 = 25 PLN and
		// the total 1000 + 25 = 1 025.
		b.post("engine.do?cmd=Save&cid=" + second + "&op=form", "currencyCode.code", "203", "currencyCode.alpha3", "CZK", "invoiceCost", "100");
		String page = b.get("engine.do?cmd=DominantCurrency&cid=" + d[0] + "&op=form");
		assertTrue(page, "PLN".equals(field(page, "currency.alpha3")) && "1 025".equals(field(page, "totalCost")));
		assertEquals("25", field(b.get("engine.do?cmd=simple&cid=" + second + "&op=form"), "invoiceCost"));
	}

	@Test
	public void valuesFollowTheInvoiceCost() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		// 1200 × 3.0011 gives 3 601.32, shown next to the invoice cost of 1 200.
		String json = synchronize(b, cid[1], "invoiceCost", "1200");
		assertTrue(json, json.contains("[\"3 601.32\",\"1 200\"]"));
		b.post("engine.do?cmd=Save&cid=" + cid[2] + "&op=form", "invoiceCost", "600");
		b.get("engine.do?cmd=RecomputeCosts&cid=" + cid[0] + "&op=form");
		String wares = list(b, cid[0], "wares");
		// For ware 2, 600 × 3.0011 is 1 800.66, expected in the list as 1 801.
		assertTrue(wares, wares.contains("<td>600</td>") && wares.contains("<td>1 801</td>"));
	}

	@Test
	public void netWeightAndGroupsFillTheQuantities() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		b.post("engine.do?cmd=Save&cid=" + cid[2] + "&op=form", "unit.code", "166");
		// With unit 166 set above, the net weight 65.5 fills both netWeightNoPack and quantity.
		String json = synchronize(b, cid[2], "netWeight", "65.5");
		assertTrue(json, json.contains("\"netWeightNoPack\"],\"descriptions\":[\"\"],\"values\":[[\"65.5\"]]"));
		assertTrue(json, json.contains("\"quantity\"],\"descriptions\":[\"\"],\"values\":[[\"65.5\"]]"));
		child(b, cid[1], "DTWareGroupInformation", "DTWareGroupInformation", "MeasureUnitQualifierName.code", "796", "goodsQuantity", "12");
		child(b, cid[1], "DTWareGroupInformation", "DTWareGroupInformation", "MeasureUnitQualifierName.code", "796", "goodsQuantity", "8");
		// Two groups of 12 and 8 in unit 796 add up to the dueQuantity of 20.
		String page = b.post("engine.do?cmd=DTWareAmountsFiller&cid=" + cid[1] + "&op=form", "unitDue.code", "796");
		assertEquals("20", field(page, "dueQuantity"));
	}

	@Test
	public void freightIsSplitByWeightToTheBorderAndAfterIt() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		// Freight of 300 dollars and then 100 dollars, each with quantity 1; the rate 3.0011 is
		// filled from the classifier.
		String page = b.post("engine.do?cmd=dt.DTChangeCurrencyRateInOutlays&cid=" + cid[0] + "&op=form", "transportationCost", "300",
				"transportationCostCurrency.code", "840", "transportationCostCurrencyQuantity", "1", "transportation46Cost", "100",
				"transportation46CostCurrency.code", "840", "transportation46CostCurrencyQuantity", "1");
		assertEquals("3.0011", field(page, "transportationCostCurrencyRate.currency"));
		b.get("engine.do?cmd=RecomputeCosts&cid=" + cid[0] + "&op=form");
		b.get("engine.do?cmd=Null,CommonOutlay&cid=" + cid[0] + ",csc&op=form");
		page = b.get("engine.do?cmd=RecomputeOutlays&cid=" + b.cid() + "&op=form");
		// Invoices 1500 × 3.0011 = 4 501.65 plus the first freight 300 × 3.0011 = 900.33 give the
		// customs cost 5 401.98.
		assertEquals("5 401.98", field(page, "customCost"));
		String wares = list(b, cid[0], "wares");
		// Split by gross weight 30 and 70 kg: 900.33 × 0.3 = 270.1 and 300.11 × 0.3 = 90.03 for
		// ware 1, 900.33 × 0.7 = 630.23 and 300.11 × 0.7 = 210.08 for ware 2.
		assertTrue(wares, wares.contains("<td>270.1</td><td></td><td></td><td>90.03</td>"));
		assertTrue(wares, wares.contains("<td>630.23</td><td></td><td></td><td>210.08</td>"));
	}

	@Test
	public void outlaysOfAWareWithoutGrossWeightAreNotComputed() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		// Clearing ware 2's gross weight leaves the outlays nothing to split by.
		b.post("engine.do?cmd=Save&cid=" + cid[2] + "&op=form", "grossWeight", "");
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "transportationCost", "300", "transportationCostCurrencyRate.currency",
				"3.0011", "transportationCostCurrencyQuantity", "1");
		b.get("engine.do?cmd=Null,CommonOutlay&cid=" + cid[0] + ",csc&op=form");
		String page = b.get("engine.do?cmd=RecomputeOutlays&cid=" + b.cid() + "&op=form");
		assertTrue(page, page.contains("Для товара №2 невозможно рассчитать расходы. Не задан вес брутто в гр. 35."));
		assertFalse(list(b, cid[0], "wares").contains("<td>3 001.1</td>"));
	}

	@Test
	public void commonAssessedPriceRecomputesTheCustomsValues() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[3];
		declaration(b, cid);
		String json = synchronize(b, cid[1], "corCurrency", "corCurrency.code", "corCurrency.code", "840", "corCurrency.alpha3",
				"USD", "corAssessedQuantity", "1", "corUnit.code", "166");
		// Choosing USD as the correction currency fills its rate of 3.0011.
		assertTrue(json, json.contains("[\"3.0011\"]"));
		b.post("engine.do?cmd=Save&cid=" + cid[1] + "&op=form");
		b.get("engine.do?cmd=Null,Create,dt.GetCommonFieldsForCorrection&typeName=DTWare&cid=" + cid[0] + ",csc,same&op=form");
		String common = b.cid();
		String page = b.get("engine.do?cmd=dt.SetCommonFieldsForCorrection&cid=" + common + "&op=form");
		// Copies the common values from the page into name/value pairs, setting only the assessed
		// cost to 45.5; fields[5] holds the rate.
		String[] fields = { "corAssessedCost.cost", "45.5", "corCurrency.code", field(page, "corCurrency.code"),
				"corCurrencyExchange.currency", field(page, "corCurrencyExchange.currency"), "corAssessedQuantity",
				field(page, "corAssessedQuantity"), "corUnit.code", field(page, "corUnit.code") };
		assertEquals("3.0011", fields[5]);
		b.post("engine.do?cmd=Save&cid=" + cid[1] + "&op=form", fields);
		b.post("engine.do?cmd=Save&cid=" + cid[2] + "&op=form", fields);
		b.get("engine.do?cmd=dt.RecomputeCorrected&cid=" + common + "&op=form");
		String wares = list(b, cid[0], "wares");
		// The expected values equal net weight × 45.5 × 3.0011 with quantity 1: 25 × 45.5 × 3.0011
		// = 3 413.75 and 65.5 × 45.5 × 3.0011 = 8 944.03.
		assertTrue(wares, wares.contains("<td>3 413.75</td>"));
		assertTrue(wares, wares.contains("<td>8 944.03</td>"));
	}
}
