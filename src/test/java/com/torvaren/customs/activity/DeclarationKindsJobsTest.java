/*
 * Creates declarations of many kinds in the running web application, mostly as admin, and checks
 * the fields, child lists and JSON answers that the engine's commands return. Creation goes
 * through create, which runs Create followed by a comma-separated chain of initialiser commands
 * and records the new context in cid[0]. Later requests address that context or one read from
 * b.cid() just after the request that opened it, so the order of requests decides which form a
 * command acts on. Reference data is added by classifier, which saves a row through a filter
 * opened under a form, or is put in directly by store. sync posts field values to Synchronize1 and
 * returns the field controls' JSON answer.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.RecordJobsTest.field;
import static com.torvaren.customs.activity.RecordJobsTest.span;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.child;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.rows;
import static com.torvaren.customs.activity.SupportJobsTest.newUser;
import static com.torvaren.customs.activity.SupportJobsTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.WebApp.Browser;

/**
 * Declarations of each kind through the running web application: new declarations with their initialiser chains,
 * the fill-from-settings commands, KTS sheets, the TD guarantee, the correction-number check, the statistical form's
 * costs and the utilisation fee; the other kinds (EC, EPI, DCC, DTS2, cargo, FCCP, GC, PIA) with their own commands
 * and the field controls Synchronize1 runs by the classControl annotations of the schema.
 */
public class DeclarationKindsJobsTest {

	/** Runs Create and the initialiser commands on a new declaration of the type; its context in cid[0], its page. */
	static String create(Browser b, String commands, String type, String[] cid) throws Exception {
		// The chain is pasted into the URL as is, so it may carry its own parameters, such as
		// "&typeKind=TS".
		String page = b.get("engine.do?cmd=Create," + commands + "&typeName=" + type + "&cid=csc,same&op=form");
		// Read straight after the request, before any other request changes the browser's context.
		cid[0] = b.cid();
		return page;
	}

	/** Stores a row of the classifier of the component of the form of context parent, through its filter; the page. */
	static String classifier(Browser b, String parent, String component, String... fields) throws Exception {
		// Each step reads b.cid() from the one before: the filter opens under the parent form, the
		// classifier form opens from the filter, and the save posts the field pairs to that
		// classifier form.
		b.get("engine.do?cmd=Null,CreateFilter&typeName=" + component + "&cid=" + parent + ",csc&op=list");
		b.get("engine.do?cmd=Null,CreateClassifier&cid=" + b.cid() + ",csc&op=form");
		return b.post("engine.do?cmd=SaveClassifier&cid=" + b.cid() + "&op=form", fields);
	}

	static String list(Browser b, String parent, String collection) throws Exception {
		// The two commands Null and CreateList pair with the two contexts, parent and csc; the
		// page returned is the collection's list.
		return b.get("engine.do?cmd=Null,CreateList&attrName=" + collection + "&cid=" + parent + ",csc&op=list");
	}

	/** The date the given number of years before today. */
	static String yearsAgo(int years) {
		// Calendar.add with a negative count moves the date back, so yearsAgo(5) gives today's day
		// and month five years earlier in dd.MM.yyyy; 29 February becomes 28 February in a year
		// without it.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
	}

	@Test
	public void newDeclarationsGetDateKeyUserAndConsecutiveOutNumbers() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		// Two declarations of kind TS are created one after the other, so their out numbers must
		// be consecutive; the second must have six digits.
		String first = create(b, "SetTDTSNew,dt.GetNewOutNumber&typeKind=TS", "TDTSDeclaration", cid);
		String second = create(b, "SetTDTSNew,dt.GetNewOutNumber&typeKind=TS", "TDTSDeclaration", cid);
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(Util.getCurrentDate()), field(first, "declarationDate"));
		// The unique key must be 32 upper-case hex digits.
		assertTrue(field(first, "uniqueKey").matches("[0-9A-F]{32}"));
		assertEquals("ADMIN", field(first, "nick"));
		assertEquals(Integer.parseInt(field(first, "outNumber")) + 1, Integer.parseInt(field(second, "outNumber")));
		assertEquals(6, field(second, "outNumber").length());
	}

	@Test
	public void fillerFieldsAndPhonesComeFromTheUsersSettings() throws Exception {
		// The new user logs in with the password "p". The settings it saves stay with that user,
		// not with admin.
		newUser(Browser.login("admin", "admin"), "filler14");
		Browser b = Browser.login("filler14", "p");
		String settings = b.get("engine.do?cmd=ShowSettings&op=settings");
		String surname = setting(settings, "USER_SURNAME");
		String phones = setting(settings, "USER_PHONENUM");
		// Each setting is posted as its iid and a value field named "value" followed by that iid;
		// the two phones joined by "; " must become two contact rows.
		b.post("engine.do?cmd=SaveSettings&cid=0&op=settings", "iid", surname, "value" + surname, "Петров", "iid", phones,
				"value" + phones, "+375171111111; +375292222222");
		String[] cid = new String[1];
		create(b, "SetDTNew", "DTIm40", cid);
		assertEquals("ПЕТРОВ", field(b.get("engine.do?cmd=dt.FillValuesFromSettings&cid=" + cid[0] + "&op=form"), "filler.surname"));
		String list = list(b, cid[0], "DTContactList");
		assertTrue(list, rows(list) == 2 && list.contains("<td>2</td><td>+375292222222</td>"));
		create(b, "SetStatFormNew", "StatForm", cid); // the customs agent of a statistical form is named as its declarant
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "declarant.name", "ДЕКЛАРАНТ 14");
		classifier(b, cid[0], "customAgent", "code", "190000014", "name", "АГЕНТ", "onDate", "01.01.2020");
		// The field control of the agent code answers with the declarant name and the agent's
		// code.
		assertTrue(b.post("engine.do?cmd=Synchronize1&typeName=customAgent&currentName=customAgent.code&cid=" + cid[0] + "&op=none",
				"customAgent.code", "190000014", "customAgent.name", "").contains("[\"ДЕКЛАРАНТ 14\",\"190000014\"]"));
	}

	/** The id of the user's setting of that name on the settings page. */
	static String setting(String page, String name) {
		// The id is the hidden iid input followed, with no "(" between, by the setting name in
		// parentheses; null when the name is not on the page.
		Matcher m = Pattern.compile("name=\"iid\" value=\"(\\d+)\"/>[^(]*\\(" + name + "\\)").matcher(page);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void goodsDeclarationTakesCurrencyRatesCorrectionKindAndItsOwnNumber() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		// The USD rate row is stored through a DTDeclaration form; the declarations created after
		// it must take rate 2.9512.
		create(b, "SetDTNew", "DTDeclaration", cid);
		classifier(b, cid[0], "currencyExchangeUSD", "code", "840", "name", "Доллар США", "onDate", "01.01.2020", "currency", "2.9512");
		String first = create(b, "SetDTNew", "DTEDImOB", cid);
		String second = create(b, "SetDTNew", "DTIm40", cid);
		assertEquals("2.9512", field(first, "currencyExchangeUSD.currency"));
		assertEquals("BYN", field(first, "CustCostCurrencyCode.alpha3"));
		assertEquals("ОБ", field(first, "CorrectionKind"));
		assertEquals("112", field(first, "fillerIdentityCardCountry.code"));
		// The registration number is a digit, the letter И and six digits; the two declarations
		// must not share it.
		assertTrue(field(first, "registrationNumber").matches("\\dИ\\d{6}"));
		assertNotEquals(field(first, "registrationNumber"), field(second, "registrationNumber"));
	}

	@Test
	public void nextKtsSheetIsMadeFromTheChosenWares() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		// The id comes from the create page of the first KDTTs sheet; it is needed to choose that
		// sheet's wares for the next sheet.
		String id = span(create(b, "SetDTNew", "KDTTs", cid), "iid");
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "kdtNumber", "1");
		for (int i = 1; i <= 3; i++) {
			child(b, cid[0], "KDTTsWare", "wares", "wareIndex", String.valueOf(i), "customCost", i + "00");
			// b.cid() is the ware just added, so ware i gets one payment of i followed by "0",
			// that is 10, 20 or 30.
			child(b, b.cid(), "KDTCustomPaymentsCalculation", "payments", "mode.code", "2010", "paymentSum", i + "0");
		}
		b.get("engine.do?cmd=ConvertNextKtsChooseWares&typeName=KDTTs&iid=" + id + "&cid=csc&op=list");
		// Wares 1 and 3 are chosen, so the new sheet's row must show 2 in its last two cells.
		String made = b.get("engine.do?cmd=ConvertNextKts&wind=1,3&cid=" + b.cid() + "&op=converted");
		Matcher m = Pattern.compile("iid=(\\d+)[^>]*>\\d+</a></td>\\s*<td>KDTTs</td>\\s*<td>[^<]+</td>\\s*<td>2</td>\\s*<td>2</td>").matcher(made);
		assertTrue(made, m.find());
		b.get("engine.do?cmd=Load&typeName=KDTTs&iid=" + m.group(1) + "&cid=csc&op=form");
		String wares = list(b, b.cid(), "wares");
		// The new sheet holds two wares; ware 3 is renumbered 2 and keeps its cost 300.
		assertTrue(wares, rows(wares) == 2 && wares.matches("(?s).*<td>2</td>(<td></td>)*<td>300</td><td>300</td>.*"));
	}

	@Test
	public void guaranteeAndTransportConditionOfATransitDeclaration() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		b.get("engine.do?cmd=Create&typeName=TDCommonTransit&cid=csc&op=form");
		cid[0] = b.cid();
		// Save and TDFillGraph52 run in one request, so the nationality is stored before the
		// guarantee row is filled with code 01 and sum 1 500.5.
		b.post("engine.do?cmd=Save,td.TDFillGraph52&tSum=1500.5&cid=" + cid[0] + "&op=form", "DATransportNationality.code", "643",
				"DATransportNationality.alpha2", "RU");
		assertTrue(list(b, cid[0], "TDGuarantee").contains("<td>01</td><td>1 500.5</td>"));
		// The chain creates, saves and adds a TDDATransportMeans child under cid[0];
		// TDAddTransportCondition then copies the declaration's alpha2 "RU" into it.
		String transport = b.get("engine.do?cmd=Null,Create,Save,Add,TDAddTransportCondition&typeName=TDDATransportMeans"
				+ "&typeChild=TDDATransportMeans&cid=" + cid[0] + ",csc&op=form");
		assertEquals("RU", field(transport, "transportMeansNationality.alpha2"));
	}

	@Test
	public void correctionNumberIsRequiredForWaresAfterOctober2020() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		String id = span(create(b, "SetSTNew", "STImPeriodic", cid), "iid");
		// A liability date of 05.10.2020 is what requires the correction number.
		child(b, cid[0], "STImWare", "wares", "wareIndex", "1", "liabilityDate", "05.10.2020");
		String check = "engine.do?cmd=st.CorrectionNumChecker&typeName=STImPeriodic&iid=" + id + "&cid=csc&op=correctionNumber";
		// The checker's status is 2 while CorrectionRegNum is empty and 1 once it has been saved.
		assertEquals("2", span(b.get(check), "status"));
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "CorrectionRegNum", "11200/051020/0000001");
		assertEquals("1", span(b.get(check), "status"));
	}

	@Test
	public void statisticalCostsInRoublesAndDollarsAndTheMissingCurrencyMessage() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		create(b, "SetStatFormNew", "StatForm", cid);
		classifier(b, cid[0], "currencyExchangeUSD", "code", "840", "name", "USD", "onDate", "01.01.2020", "currency", "80");
		classifier(b, cid[0], "currencyExchangeUSD", "code", "978", "name", "EUR", "onDate", "01.01.2020", "currency", "92");
		// A new StatForm must take the USD rate 80 of the rows stored from the first one.
		assertEquals("80", field(create(b, "SetStatFormNew", "StatForm", cid), "currencyExchangeUSD.currency"));
		child(b, cid[0], "StatWare", "wares", "wareIndex", "1", "invoiceCost", "50");
		// Ware 1 has no currency code, so the rate control asks for the code first.
		assertTrue(b.get("engine.do?cmd=Synchronize1&typeName=currencyExchange&currentName=currencyExchange.currency&cid=" + b.cid()
				+ "&op=form").contains("Нужно сначала выбрать код валюты стоимости товара"));
		child(b, cid[0], "StatWare", "wares", "wareIndex", "2", "invoiceCost", "100", "currencyCode.code", "978");
		assertTrue(b.get("engine.do?cmd=Synchronize1&typeName=currencyCode&currentName=currencyCode.code&cid=" + b.cid() + "&op=form")
				.contains("\"values\":[[\"92\"]]"));
		// Ware 2's 100 at rate 92 is 9 200 roubles, and 9 200 / 80 is 115 dollars, which are the
		// two cells expected.
		b.get("engine.do?cmd=RecomputeStatCosts&cid=" + cid[0] + "&op=form");
		assertTrue(list(b, cid[0], "wares").contains("<td>9 200</td><td>115</td>"));
	}

	@Test
	public void releaseBeforeDeclarationTakesTheEndOfItsKeyAsOutNumber() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String page = create(b, "SetVDTNew", "VDTDeclaration", new String[1]);
		// The out number is the unique key from index 20, its last 12 characters.
		assertEquals(field(page, "uniqueKey").substring(20), field(page, "outNumber"));
		assertEquals("ADMIN", field(page, "nick"));
	}

	@Test
	public void utilisationFeeOfAWareFromTheRateEnteredForItsCategory() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		create(b, "SetDTNew", "DTUSFL", cid);
		// The M1 Euro-5 vehicle was issued five years ago; its rate row is stored afterwards,
		// through the ware's own form.
		child(b, cid[0], "DTUSFLWare", "wares", "wareIndex", "1", "transpCategory.code", "M1", "UTRate.standard", "ЕВРО-5",
				"utAutoDateIssue", yearsAgo(5));
		String ware = b.cid();
		classifier(b, ware, "UTRate", "code", "1", "name", "Легковой", "categoryCode", "M1", "standard", "ЕВРО-5", "onDate",
				"01.01.2020", "coef1", "1000", "coef2", "2500", "coef3", "5000");
		// The rate command shows the row's name followed by coef1 formatted as "1 000".
		assertTrue(b.get("engine.do?cmd=us.USAddWareRate&cid=" + ware + "&op=utRate").contains("Легковой; <span class=\"coef\">1 000</span>"));
		b.get("engine.do?cmd=us.USRecomputePayments&cid=" + cid[0] + "&op=form");
		// The expected sum is coef2, 2 500, for the five-year-old vehicle; the next test gets
		// coef1 at two years and coef3 at ten.
		assertTrue(list(b, ware, "payments").contains("<td>9120</td><td>ИУ</td><td>933</td><td>7</td><td>2 500</td>"));
	}

	@Test
	public void outNumberNeedsTheKindsDigitCountSetting() throws Exception {
		Browser b = Browser.login("admin", "admin");
		// The made-up kind XX has no digit-count setting, so the out number stays empty.
		assertEquals("", field(create(b, "SetDTNew,dt.GetNewOutNumber&typeKind=XX", "DTIm40", new String[1]), "outNumber"));
	}

	@Test
	public void correctionGraphsGoToEveryWareAndPaymentCurrenciesStartWithTheDefaultOne() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		create(b, "SetDTNew", "KDTDec", cid);
		// The first ware's id is kept so it can be loaded after the copy.
		String first = child(b, cid[0], "KDTWare", "wares", "wareIndex", "1");
		child(b, cid[0], "KDTWare", "wares", "wareIndex", "2");
		// Saving the reason and copying it in one request puts code 07 on every ware, which is
		// counted as two cells below.
		b.post("engine.do?cmd=Save,kdt.KDTCopyCorrectionReason&cid=" + cid[0] + "&op=form", "correction.code", "1", "correctionReason3.code", "07");
		assertEquals("07", field(b.get("engine.do?cmd=Load&typeName=KDTWare&iid=" + first + "&cid=csc&op=form"), "correctionReason3.code"));
		assertEquals(2, list(b, cid[0], "wares").split("<td>07</td>").length - 1);
		// New calculation details start with 933 as the currency before correction.
		String details = b.get("engine.do?cmd=Null,Create,SetKDTCalculationDetailsNew&typeName=KDTCalculationDetails&cid=" + cid[0] + ",csc&op=form");
		assertEquals("933", field(details, "beforeCurrency.code"));
		// Setting currency 840 must also set beforeCurrency.code to 840 in the answer.
		assertTrue(b.post("engine.do?cmd=Synchronize1&typeName=currency&currentName=currency.code&cid=" + b.cid() + "&op=form",
				"currency.code", "840").contains("\"names\":[\"beforeCurrency.code\"],\"descriptions\":[\"\"],\"values\":[[\"840\"]]"));
	}

	@Test
	public void utilisationFeeFollowsTheVehiclesAgeAndAWareWithoutARateGetsNoSum() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		create(b, "SetDTNew", "DTUSUL", cid);
		String[] ages = {"2", "10", "2"};
		// The third ware's category N9 has no rate row, so it gets "Ставка не найдена." and a
		// payment with an empty sum.
		String[] categories = {"N1", "N1", "N9"};
		String[] wares = new String[3];
		for (int i = 0; i < 3; i++) {
			child(b, cid[0], "DTUSWare", "wares", "wareIndex", String.valueOf(i + 1), "transpCategory.code", categories[i],
					"UTRate.standard", "ЕВРО-4", "utAutoDateIssue", yearsAgo(Integer.parseInt(ages[i])));
			wares[i] = b.cid();
		}
		// One N1 Euro-4 row serves both N1 wares: 700 for the two-year-old and 1 200 for the
		// ten-year-old.
		classifier(b, wares[0], "UTRate", "code", "2", "name", "Грузовой", "categoryCode", "N1", "standard", "ЕВРО-4", "onDate",
				"01.01.2020", "coef1", "700", "coef2", "900", "coef3", "1200");
		assertTrue(b.get("engine.do?cmd=us.USAddWareRate&cid=" + wares[2] + "&op=utRate").contains("Ставка не найдена."));
		b.get("engine.do?cmd=us.USRecomputePayments&cid=" + cid[0] + "&op=form");
		assertTrue(list(b, wares[0], "payments").contains("<td>9130</td><td>ИУ</td><td>933</td><td>7</td><td>700</td>"));
		assertTrue(list(b, wares[1], "payments").contains("<td>7</td><td>1 200</td>"));
		assertTrue(list(b, wares[2], "payments").contains("<td>7</td><td></td>"));
	}

	@Test
	public void utilisationTaxOfABasisOfMillionsKeepsItsKopecks() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		create(b, "SetDTNew", "DTUtilizationFL", cid);
		child(b, cid[0], "DTUtilizationFLWare", "wares", "wareIndex", "1");
		child(b, b.cid(), "DTUtilizationCustomPaymentsCalculation", "payments", "basis", "10000000");
		// The expected 83 333.33 equals 10 000 000 × 10 / 100 × 30 / 360 with its kopecks kept.
		assertTrue(b.post("engine.do?cmd=Synchronize1&currentName=rate&cid=" + b.cid() + "&op=none", "basis", "10000000", "rate", "10",
				"numberDays", "30").contains("\"values\":[[\"83 333.33\"]]"));
	}

	@Test
	public void utilisationFeeBefore2016IsTheRateOnTheBasisInRoubles() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		create(b, "SetDTNew", "DTUtilizationFL", cid);
		// The RUB rate 3.5 is stored through a first declaration, and a second one is created so
		// that it picks the rate up.
		classifier(b, cid[0], "currencyExchange", "code", "643", "name", "RUB", "onDate", "01.01.2020", "currency", "3.5");
		create(b, "SetDTNew", "DTUtilizationFL", cid);
		child(b, cid[0], "DTUtilizationFLWare", "wares", "wareIndex", "1", "transpCategory.code", "M2", "UTRate.standard", "ЕВРО-3",
				"UTRate.basis", "100", "utAutoDateIssue", yearsAgo(5));
		String ware = b.cid();
		// Code "000" has no alpha2, so the control answers "000" for both fields.
		assertTrue(b.post("engine.do?cmd=Synchronize1&typeName=RegistrationCountry&currentName=RegistrationCountry.code&cid=" + ware + "&op=none",
				"RegistrationCountry.code", "000", "RegistrationCountry.alpha2", "").contains("\"values\":[[\"000\",\"000\"]]"));
		// coefficLess3 0.17 and coefficMore3 0.26: the five-year-old bus takes 0.26.
		classifier(b, ware, "UTRate", "code", "3", "name", "Автобус", "categoryCode", "M2", "standard", "ЕВРО-3", "onDate", "01.01.2020",
				"coefficLess3", "0.17", "coefficMore3", "0.26");
		b.get("engine.do?cmd=UTRecomputePayments&cid=" + cid[0] + "&op=form");
		// A basis of 100 at rate 3.5 is 350 roubles, and 350 × 0.26 is 91, the last cell expected.
		assertTrue(list(b, ware, "payments").contains("<td>9120</td><td>ИУ</td><td>974</td><td>7</td><td>350</td><td>0.26</td><td></td><td></td><td></td><td>91</td>"));
		assertEquals("9120", field(b.get("engine.do?cmd=Null,Create,utilization.SetDefaultPayment&typeName=DTUtilizationCustomPaymentsCalculation&cid="
				+ ware + ",csc&op=form"), "mode.code"));
	}

	/** The answer of the field controls of the field currentName (of the component typeName) on the posted values. */
	static String sync(Browser b, String cid, String field, String... values) throws Exception {
		// For a dotted field the part before the first dot is sent as typeName, so
		// currencyCode.code sends typeName=currencyCode, while a plain field such as invoiceCost
		// sends none. The values are field/value pairs and may also include fields other than
		// field.
		String component = field.contains(".") ? "typeName=" + field.substring(0, field.indexOf('.')) + "&" : "";
		return b.post("engine.do?cmd=Synchronize1&" + component + "currentName=" + field + "&cid=" + cid + "&op=none", values);
	}

	@Test
	public void expressCargoWaybillIsCopiedWithItsWaresAndItsCostComputed() throws Exception {
		// Currency 756 at rate 2.5 with scale 1: the waybill's cost of 10 converts to 25 below.
		store(new Object[] { "CurrencyExchangeClassifier", "code", "756", "currency", 2.5, "scale", 1 });
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		assertEquals("112", field(create(b, "SetECNew", "ECDeclaration", d), "fillerIdentityCardCountry.code"));
		String waybill = child(b, d[0], "ECIndividualWaybill", "individualWaybill", "invoiceCost", "10");
		String w = b.cid();
		child(b, w, "ECDTWare", "wares", "description", "Часы");
		child(b, w, "ECDTWare", "wares", "description", "Ремень");
		assertTrue(sync(b, w, "currencyCode.code", "currencyCode.code", "756").contains("\"values\":[[\"25\"]]"));
		// Copying the waybill must give two waybills, while the declaration's ware list holds the
		// two wares.
		b.get("engine.do?cmd=CopyIndividualWaybillActivity&idSelectType=wb&wb=" + waybill + "&cid=" + d[0] + "&op=form");
		assertEquals(2, rows(list(b, d[0], "individualWaybill")));
		String wares = list(b, d[0], "wares");
		assertTrue(wares, rows(wares) == 2 && wares.contains("Часы") && wares.contains("Ремень"));
	}

	@Test
	public void epiConsignmentsGetCarrierTotalsAndKindFromTheDeclaration() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		String page = create(b, "SetEpiNew", "EpiAutoDeclaration", d);
		// The request number must be the end of the unique key.
		assertTrue(field(page, "uniqueKey").endsWith(field(page, "outNumberRequest")));
		b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "carrier.name", "Перевозчик", "carrierCountry.alpha2", "BY");
		String first = child(b, d[0], "EpiAutoWareConsignment", "wareConsignment", "sender.name", "Отправитель");
		// EpiFillCarrier copies the declaration's carrier into the consignment, in upper case.
		assertEquals("ПЕРЕВОЗЧИК", field(b.get("engine.do?cmd=EpiFillCarrier&cid=" + b.cid() + "&op=form"), "carrier.name"));
		String second = child(b, d[0], "EpiAutoWareConsignment", "wareConsignment");
		child(b, b.cid(), "EpiAutoWare", "wares", "description", "Груз");
		for (String c : new String[] { first, second }) {
			// Both consignments get 3 places and a weight of 120.5 by instanceId, posted on the
			// declaration's context.
			b.get("engine.do?cmd=EpiFillConsignmentAndShipping&typeInstance=EpiAutoWareConsignment&instanceId=" + c
					+ "&places=3&weight=120.5&countWares=1&cid=" + d[0] + "&op=form");
		}
		assertEquals("ОТПРАВИТЕЛЬ", field(b.get("engine.do?cmd=epi.EPISetValuesForFilters&cid=" + d[0] + "&op=form"), "senderName"));
		// Copying the second consignment makes three, and the second must keep the gross weight it
		// was given.
		b.get("engine.do?cmd=CopyWareConsignmentsActivity&idSelectType=c&c=" + second + "&cid=" + d[0] + "&op=form");
		assertEquals(3, rows(list(b, d[0], "wareConsignment")));
		assertEquals("120.5", field(b.get("engine.do?cmd=Load&typeName=EpiAutoWareConsignment&iid=" + second + "&cid=csc&op=form"), "grossWeight"));

		create(b, "SetEpiNew", "EpiRailwayDeclaration", d);
		String rail = child(b, d[0], "EpiRailwayWareConsignment", "wareConsignment");
		// A railway declaration gives its consignments the kind code ТТ.
		b.get("engine.do?cmd=SetEPIDeclarationKindCode&cid=" + d[0] + "&op=form");
		assertEquals("ТТ", field(b.get("engine.do?cmd=Load&typeName=EpiRailwayWareConsignment&iid=" + rail + "&cid=csc&op=form"), "declarationKindCode"));
	}

	@Test
	public void dcc1GraphsFollowTheContractCostInTheCurrencyWhoseRateWasEntered() throws Exception {
		store(new Object[] { "CurrencyClassifier", "code", "826", "alpha3", "GBP", "name", "Фунт стерлингов" });
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		String page = create(b, "SetDcc1New", "Dcc1Declaration", d);
		assertTrue(field(page, "dccNumber").matches("/\\dД10\\d{6}") && "BYN".equals(field(page, "CurrencyCode.alpha3")));
		// Choosing currency 826 brings currencyRatio into the answer; a rate of 4 then offers no
		// choices.
		assertTrue(sync(b, d[0], "currency.code", "currency.code", "826").contains("currencyRatio"));
		assertTrue(sync(b, d[0], "currencyRate.currency", "currencyRate.currency", "4").contains("\"choices\":[]"));
		child(b, d[0], "Dcc1Ware", "wares", "description", "Станок");
		String w = b.cid();
		// An invoice cost of 100 at rate 4 gives a contract cost of 400, and with a transport cost
		// of 40 the customs cost is 440.
		assertTrue(sync(b, w, "invoiceCost", "invoiceCost", "100").contains("\"names\":[\"contractCost\"],\"descriptions\":[\"\"],\"values\":[[\"400\"]]"));
		sync(b, w, "transportationCost", "transportationCost", "40");
		page = b.get("engine.do?cmd=simple&cid=" + w + "&op=form");
		assertEquals("440", field(page, "customsRubCost"));
		// no positions yet: an empty list; graph 11 of a rate with three decimals is not said to differ
		assertTrue(b.get("engine.do?cmd=Null,Null,ShowPositions&cid=" + w + ",csc,csc&op=list").contains("Позиция в иностранной валюте"));
		// 4.005 × 100 is exactly 400.5, so no message is raised.
		assertTrue(sync(b, w, "contractCost", "currencyRate.currency", "4.005", "contractCost", "400.5").contains("\"messages\":[]"));

		b.get("engine.do?cmd=Null,ChooseCurrencyG&cid=" + w + ",csc&op=chooseCurrencyGPage");
		String t = b.cid();
		// With only the currency code posted, the recalculation refuses for missing data.
		assertTrue(b.post("engine.do?cmd=ComputeCurrencyG&cid=" + t + "&op=form", "currency.code", "826")
				.contains("Не введена вся информация, необходимая для перерасчета."));
		// The figures match the transport cost 40 divided by the rate and multiplied by the ratio:
		// 40 / 4 × 1 = 10, and later 40 / 3.2345 × 100 ≈ 1 236.67. The second computation replaces
		// the position rather than adding one.
		b.post("engine.do?cmd=ComputeCurrencyG&cid=" + t + "&op=form", "currency.code", "826", "currencyExchange.currency", "4",
				"currencyRatio", "1", "scale", "2");
		page = list(b, w, "positions");
		assertTrue(page, rows(page) == 1 && page.contains("17а") && page.contains("<td>826</td><td>GBP</td>") && page.contains("10"));
		b.post("engine.do?cmd=ComputeCurrencyG&cid=" + t + "&op=form", "currency.code", "826", "currencyExchange.currency", "3.2345",
				"currencyRatio", "100", "scale", "2");
		page = list(b, w, "positions");
		assertTrue(page, rows(page) == 1 && page.contains("<td>3.2345</td><td>1 236.67</td>"));
	}

	@Test
	public void dts2WaresAreListedWithoutMethodResortedByMethodAndGetTheReasons() throws Exception {
		// Reason row 1 belongs to method 1 and row 9 to method 6; only the first is expected after
		// FillInReasson.
		store(new Object[] { "ReasonApplyMethodClassifier", "code", "1", "costMethod", "1", "name", "Метод 1 неприменим" },
				new Object[] { "ReasonApplyMethodClassifier", "code", "9", "costMethod", "6", "name", "Метод 6 неприменим" });
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		create(b, "SetDts2New", "Dts2Declaration", d);
		// Ware 1 has method 4, ware 2 has none, and ware 3 has method 6 with base method 2.
		String[][] methods = { { "4", "" }, { "", "" }, { "6", "2" } };
		String[] wares = new String[3];
		for (int i = 0; i < 3; i++) {
			wares[i] = child(b, d[0], "Dts2Ware", "wares", "costMethod.code", methods[i][0], "costBaseMethod.code", methods[i][1]);
		}
		b.get("engine.do?cmd=UpdateIndexes&cid=" + d[0] + "&op=form");
		// After UpdateIndexes, the only ware without a method is number 2.
		assertEquals("2", span(b.get("engine.do?cmd=Dts2GetNotFilledMethodsList&cid=" + d[0] + "&op=notFilledMethods"), "wares"));
		b.get("engine.do?cmd=Null,Load&typeName=Dts2Ware&iid=" + wares[1] + "&cid=" + d[0] + ",csc&op=form");
		// Ware 2 gets method 3, after which the declaration's method must read "*".
		sync(b, b.cid(), "costMethod.code", "costMethod.code", "3");
		b.get("engine.do?cmd=Dts2UpdateCostMethod&cid=" + b.cid() + "&op=form");
		assertEquals("*", field(b.get("engine.do?cmd=simple&cid=" + d[0] + "&op=form"), "costMethod.code"));
		b.get("engine.do?cmd=Dts2ResortWaresByCostMethods&cid=" + d[0] + "&op=form");
		String page = list(b, d[0], "wares");
		// After the resort the expected order is ware 3, ware 2 and then ware 1, compared by where
		// their ids appear on the list page.
		assertTrue(page, page.indexOf(wares[2]) < page.indexOf(wares[1]) && page.indexOf(wares[1]) < page.indexOf(wares[0]));
		b.get("engine.do?cmd=dts2.FillInReasson&cid=" + d[0] + "&op=form");
		page = list(b, d[0], "reasons");
		assertTrue(page, rows(page) == 1 && page.contains("Метод 1 неприменим"));
	}

	@Test
	public void cargoAndDcdGetTheirNumbersAndMarkingsTheirWaresNames() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		String page = create(b, "SetCargoNew", "Import21Declaration", d);
		// The registration number must end with the last four digits of the new id.
		assertTrue(field(page, "registrationNumber").endsWith(span(page, "iid").substring(span(page, "iid").length() - 4)));
		page = create(b, "SetDcdNew", "DcdDeclaration", d);
		assertEquals(field(page, "registrationNumber"), field(page, "outNumber"));
		child(b, d[0], "DcdWare", "wares", "description", "Кофе", "nomenclature.longName", "Кофе жареный", "unit.short", "кг");
		child(b, b.cid(), "Marking", "markings");
		// b.cid() is the marking just added. It takes the ware's long nomenclature name and unit,
		// in upper case.
		page = b.get("engine.do?cmd=CopyToMarkings&cid=" + b.cid() + "&op=form");
		assertTrue(page, "КОФЕ ЖАРЕНЫЙ".equals(field(page, "name")) && "КГ".equals(field(page, "unit.short")));
	}

	@Test
	public void fccpPaymentsAreRecalculatedAndAFinalFccpIsMade() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		String page = create(b, "SetFccpNew", "FccpDeclaration", d);
		assertTrue(field(page, "fccpInternalNumber").matches("/\\dК11\\d{6}"));
		String id = span(page, "iid");
		b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "dtCustomCost", "5000");
		for (String n : new String[] { "1", "2" }) {
			// Each ware n has a cost of n000 corrected to n500, and one payment of n50 against a
			// sum before of n00.
			child(b, d[0], "FccpWare", "wares", "customCost", n + "000", "correctCustomCost", n + "500");
			child(b, b.cid(), "FccpPayment", "payments", "mode.code", "2010", "featureCode.code", "ИУ", "paymentSum", n + "50",
					"beforeSum", n + "00", "subtraction", "50");
		}
		page = b.get("engine.do?cmd=fccp.FccpFillRecalcPayments,FccpRecomputeG12&cid=" + d[0] + "&op=form");
		// The corrected costs sum to 1 500 + 2 500 = 4 000.
		assertTrue(page, "4 000".equals(field(page, "customCost")) && "100".equals(field(page, "DebtReturnSumm")));
		page = b.get("engine.do?cmd=ConvertFinalFccpChoose,ConvertFinalFccp&iid=" + id + "&typeName=FccpDeclaration&finalType=1&cid=csc&op=converted");
		assertTrue(page, page.contains("<td>ImportFccpDeclaration</td>"));
		// Follows the first Load link on the converted page, turning &amp; back into & so the
		// request is valid.
		b.get(page.substring(page.indexOf("engine.do?cmd=Load"), page.indexOf("\">", page.indexOf("engine.do?cmd=Load"))).replace("&amp;", "&"));
		String converted = b.cid();
		page = list(b, converted, "wares");
		assertTrue(page, page.contains("<td>1 500</td><td>1 500</td>") && page.contains("<td>2 500</td><td>2 500</td>"));
		page = list(b, converted, "recalcPayments");
		// The recalculation row shows 100 + 200 = 300 before and 150 + 250 = 400 after, with a
		// difference of - 100.
		assertTrue(page, rows(page) == 1 && page.contains("<td>300</td><td>400</td><td>- 100</td>"));
	}

	@Test
	public void guaranteeCertificateTakesTheEnsuringPersonOfTheSettings() throws Exception {
		store(new Object[] { "NewBelarusSubjectClassifier", "code", "192000011", "name", "ОАО Гарант", "city", "Минск" });
		Browser b = Browser.login("admin", "admin");
		// Setting 1057 is given the subject's code. It is cleared again at the end of the test so
		// that later tests do not see it.
		b.post("engine.do?cmd=SaveSettings&cid=0&op=settings", "iid", "1057", "value1057", "192000011");
		String[] d = new String[1];
		assertTrue(field(create(b, "SetGCNew", "GuaranteeCertificate", d), "documentDateTime") != null);
		String page = b.get("engine.do?cmd=gc.FillValuesFromSettings&cid=" + d[0] + "&op=form");
		assertTrue(page, "ОАО ГАРАНТ".equals(field(page, "ensurePerson.name")) && "МИНСК".equals(field(page, "ensurePerson.city")));
		b.post("engine.do?cmd=SaveSettings&cid=0&op=settings", "iid", "1057", "value1057", "");
	}

	@Test
	public void aWaybillCopiedFromItsOwnFormJoinsTheDeclarationWithNewWares() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		create(b, "SetECNew", "ECDeclaration", d);
		child(b, d[0], "ECIndividualWaybill", "individualWaybill", "invoiceCost", "10");
		String w = b.cid();
		child(b, w, "ECDTWare", "wares", "description", "Часы");
		// Copying from the waybill's own form makes waybill 2 with the same cost, while the
		// declaration keeps its single ware.
		String page = b.get("engine.do?cmd=CopyIndividualWaybill&typeChild=individualWaybill&cid=" + w + "&op=form");
		assertTrue(page, "2".equals(field(page, "sortIndex")) && "10".equals(field(page, "invoiceCost")));
		assertEquals(2, rows(list(b, d[0], "individualWaybill")));
		assertEquals(1, rows(list(b, d[0], "wares")));
	}

	@Test
	public void theMethodOfValuationDecidesReasonsClearedFieldsAndCurrencyPositions() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		create(b, "SetDcc2New", "Dcc2Declaration", d);
		b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "currencyRate.currency", "2", "currencyRatio", "1");
		child(b, d[0], "Dcc2Ware", "wares", "measureCostRub", "10", "countBatchB", "3");
		String w = b.cid();
		// Method 3 must mark the field with "X" and give the reason for method 2, not for method
		// 3.
		String answer = sync(b, d[0], "methodDutyCost.code", "methodDutyCost.code", "3");
		assertTrue(answer, answer.contains("\"X\"") && answer.contains("Метод 2 неприменим") && !answer.contains("Метод 3 неприменим"));
		// A deal cost of 100 gives a currency cost of 100, and measureCostRub is cleared.
		assertTrue(sync(b, w, "dealCost", "dealCost", "100").contains("\"names\":[\"customsCostCurrency\"],\"descriptions\":[\"\"],\"values\":[[\"100\"]]"));
		assertEquals("", field(b.get("engine.do?cmd=simple&cid=" + w + "&op=form"), "measureCostRub"));
		sync(b, w, "benefit", "benefit", "20");
		b.get("engine.do?cmd=Null,ChooseCurrencyG&cid=" + d[0] + ",csc&op=chooseCurrencyGdcc2Page");
		b.post("engine.do?cmd=ComputeCurrencyGdcc2&cid=" + b.cid() + "&op=form", "currency.code", "826", "currencyExchange.currency", "4",
				"currencyRatio", "1", "scale", "2");
		// The currency computation puts a position of graph 19 in currency 826 on the ware.
		assertTrue(list(b, w, "positions").contains("<td>19</td><td>826</td>"));

		create(b, "SetDts2New", "Dts2Declaration", d);
		child(b, d[0], "Dts2Ware", "wares", "costMethod.code", "2");
		w = b.cid();
		// For method 2, m2g16 is m2g11 minus m2g12a: 1000 − 100 = 900.
		assertTrue(sync(b, w, "m2g12a", "m2g11", "1000", "m2g12a", "100").contains("\"names\":[\"m2g16\"],\"descriptions\":[\"\"],\"values\":[[\"900\"]]"));
		child(b, d[0], "Dts2Ware", "wares", "m2g12a", "100");
		String withoutMethod = b.cid();
		b.get("engine.do?cmd=Null,ChooseCurrencyG&cid=" + d[0] + ",csc&op=chooseCurrencyGPage");
		b.post("engine.do?cmd=ComputeCurrencyGDcc&cid=" + b.cid() + "&op=form", "currency.code", "826", "currencyExchange.currency", "4",
				"currencyRatio", "1", "scale", "2");
		String page = list(b, w, "positions");
		// 900 at rate 4 gives 225. A ware without a method gets no positions.
		assertTrue(page, rows(page) == 2 && page.contains("<td>12а</td>") && page.contains("<td>225</td>"));
		assertTrue(list(b, withoutMethod, "positions").contains("<span id=\"size\">0</span>"));
	}

	@Test
	public void dcc2CostInTheCurrencyTakesTheRateAndItsRatioUnrounded() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		create(b, "SetDcc2New", "Dcc2Declaration", d);
		b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "currencyRate.currency", "3.45", "currencyRatio", "100");
		child(b, d[0], "Dcc2Ware", "wares", "measureCostRub", "10");
		String w = b.cid();
		// At rate 3.45 per 100, 345 / 3.45 × 100 = 10 000, with no rounding of the rate.
		assertTrue(sync(b, w, "customsCostRub", "customsCostRub", "345").contains("\"values\":[[\"10 000\"]]"));
		assertTrue(sync(b, w, "dealCostRub", "dealCostRub", "345").contains("\"customsCostCurrency\"],\"descriptions\":[\"\"],\"values\":[[\"10 000\"]]"));
	}

	@Test
	public void aDcc1ContractCostThatIsNotRateTimesPriceIsReported() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		create(b, "SetDcc1New", "Dcc1Declaration", d);
		child(b, d[0], "Dcc1Ware", "wares");
		// An invoice cost of 2 at rate 3 gives 6, so a contract cost of 5 is reported; 6 raises no
		// message.
		String answer = sync(b, b.cid(), "contractCost", "invoiceCost", "2", "currencyRate.currency", "3", "contractCost", "5");
		assertTrue(answer, answer.contains("Цена сделки в рублях не равна курс * контрактная цена (Цена сделки в рублях = 6.0)."));
		assertTrue(sync(b, b.cid(), "contractCost", "contractCost", "6").contains("\"messages\":[]"));
	}

	@Test
	public void piaDecisionIsInitialisedButNotOfferedWithoutTheLicence() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String page = create(b, "SetPIANew", "PIADecision", new String[1]);
		assertTrue(page, field(page, "declarationDate") != null && field(page, "uniqueKey").length() == 32 && "ADMIN".equals(field(page, "nick")));
		page = b.get("engine.do?cmd=simple&op=main");
		// The main page shows the licence message and offers no link to SetPIANew.
		assertTrue(page.contains("Решения ПИА не входят в вашу лицензию.") && !page.contains("SetPIANew"));
	}
}
