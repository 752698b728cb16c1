package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.DeclarationKindsJobsTest.create;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.list;
import static com.torvaren.customs.activity.RecordJobsTest.field;
import static com.torvaren.customs.activity.RecordJobsTest.span;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.child;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.rows;
import static com.torvaren.customs.activity.SupportJobsTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvaren.ujs.engine.WebApp.Browser;

/**
 * The jobs J20-J27 through the running web application: each kind made by its Set...New chain, its own
 * commands and the field controls Synchronize1 runs by the classControl annotations of the schema.
 */
public class DeclarationKindsPart2JobsTest {

	/** The answer of the field controls of the field currentName (of the component typeName) on the posted values. */
	static String sync(Browser b, String cid, String field, String... values) throws Exception {
		String component = field.contains(".") ? "typeName=" + field.substring(0, field.indexOf('.')) + "&" : "";
		return b.post("engine.do?cmd=Synchronize1&" + component + "currentName=" + field + "&cid=" + cid + "&op=none", values);
	}

	@Test
	public void j20ExpressCargoWaybillIsCopiedWithItsWaresAndItsCostComputed() throws Exception {
		store(new Object[] { "CurrencyExchangeClassifier", "code", "756", "currency", 2.5, "scale", 1 });
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		assertEquals("112", field(create(b, "SetECNew", "ECDeclaration", d), "fillerIdentityCardCountry.code"));
		String waybill = child(b, d[0], "ECIndividualWaybill", "individualWaybill", "invoiceCost", "10");
		String w = b.cid();
		child(b, w, "ECDTWare", "wares", "description", "Часы");
		child(b, w, "ECDTWare", "wares", "description", "Ремень");
		assertTrue(sync(b, w, "currencyCode.code", "currencyCode.code", "756").contains("\"values\":[[\"25\"]]"));
		b.get("engine.do?cmd=CopyIndividualWaybillActivity&idSelectType=wb&wb=" + waybill + "&cid=" + d[0] + "&op=form");
		assertEquals(2, rows(list(b, d[0], "individualWaybill")));
		String wares = list(b, d[0], "wares");
		assertTrue(wares, rows(wares) == 2 && wares.contains("Часы") && wares.contains("Ремень"));
	}

	@Test
	public void j21EpiConsignmentsGetCarrierTotalsAndKindFromTheDeclaration() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		String page = create(b, "SetEpiNew", "EpiAutoDeclaration", d);
		assertTrue(field(page, "uniqueKey").endsWith(field(page, "outNumberRequest")));
		b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "carrier.name", "Перевозчик", "carrierCountry.alpha2", "BY");
		String first = child(b, d[0], "EpiAutoWareConsignment", "wareConsignment", "sender.name", "Отправитель");
		assertEquals("ПЕРЕВОЗЧИК", field(b.get("engine.do?cmd=EpiFillCarrier&cid=" + b.cid() + "&op=form"), "carrier.name"));
		String second = child(b, d[0], "EpiAutoWareConsignment", "wareConsignment");
		child(b, b.cid(), "EpiAutoWare", "wares", "description", "Груз");
		for (String c : new String[] { first, second }) {
			b.get("engine.do?cmd=EpiFillConsignmentAndShipping&typeInstance=EpiAutoWareConsignment&instanceId=" + c
					+ "&places=3&weight=120.5&countWares=1&cid=" + d[0] + "&op=form");
		}
		assertEquals("ОТПРАВИТЕЛЬ", field(b.get("engine.do?cmd=epi.EPISetValuesForFilters&cid=" + d[0] + "&op=form"), "senderName"));
		b.get("engine.do?cmd=CopyWareConsignmentsActivity&idSelectType=c&c=" + second + "&cid=" + d[0] + "&op=form");
		assertEquals(3, rows(list(b, d[0], "wareConsignment")));
		assertEquals("120.5", field(b.get("engine.do?cmd=Load&typeName=EpiAutoWareConsignment&iid=" + second + "&cid=csc&op=form"), "grossWeight"));

		create(b, "SetEpiNew", "EpiRailwayDeclaration", d);
		String rail = child(b, d[0], "EpiRailwayWareConsignment", "wareConsignment");
		b.get("engine.do?cmd=SetEPIDeclarationKindCode&cid=" + d[0] + "&op=form");
		assertEquals("ТТ", field(b.get("engine.do?cmd=Load&typeName=EpiRailwayWareConsignment&iid=" + rail + "&cid=csc&op=form"), "declarationKindCode"));
	}

	@Test
	public void j22Dcc1GraphsFollowTheContractCostInTheCurrencyWhoseRateWasEntered() throws Exception {
		store(new Object[] { "CurrencyClassifier", "code", "826", "alpha3", "GBP", "name", "Фунт стерлингов" });
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		String page = create(b, "SetDcc1New", "Dcc1Declaration", d);
		assertTrue(field(page, "dccNumber").matches("/\\dД10\\d{6}") && "BYN".equals(field(page, "CurrencyCode.alpha3")));
		assertTrue(sync(b, d[0], "currency.code", "currency.code", "826").contains("currencyRatio"));
		assertTrue(sync(b, d[0], "currencyRate.currency", "currencyRate.currency", "4").contains("\"choices\":[]"));
		child(b, d[0], "Dcc1Ware", "wares", "description", "Станок");
		String w = b.cid();
		assertTrue(sync(b, w, "invoiceCost", "invoiceCost", "100").contains("\"names\":[\"contractCost\"],\"descriptions\":[\"\"],\"values\":[[\"400\"]]"));
		sync(b, w, "transportationCost", "transportationCost", "40");
		page = b.get("engine.do?cmd=simple&cid=" + w + "&op=form");
		assertEquals("440", field(page, "customsRubCost"));

		b.get("engine.do?cmd=Null,ChooseCurrencyG&cid=" + w + ",csc&op=chooseCurrencyGPage");
		String t = b.cid();
		assertTrue(b.post("engine.do?cmd=ComputeCurrencyG&cid=" + t + "&op=form", "currency.code", "826")
				.contains("Не введена вся информация, необходимая для перерасчета."));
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
	public void j23Dts2WaresAreListedWithoutMethodResortedByMethodAndGetTheReasons() throws Exception {
		store(new Object[] { "ReasonApplyMethodClassifier", "code", "1", "costMethod", "1", "name", "Метод 1 неприменим" },
				new Object[] { "ReasonApplyMethodClassifier", "code", "9", "costMethod", "6", "name", "Метод 6 неприменим" });
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		create(b, "SetDts2New", "Dts2Declaration", d);
		String[][] methods = { { "4", "" }, { "", "" }, { "6", "2" } };
		String[] wares = new String[3];
		for (int i = 0; i < 3; i++) {
			wares[i] = child(b, d[0], "Dts2Ware", "wares", "costMethod.code", methods[i][0], "costBaseMethod.code", methods[i][1]);
		}
		b.get("engine.do?cmd=UpdateIndexes&cid=" + d[0] + "&op=form");
		assertEquals("2", span(b.get("engine.do?cmd=Dts2GetNotFilledMethodsList&cid=" + d[0] + "&op=notFilledMethods"), "wares"));
		b.get("engine.do?cmd=Null,Load&typeName=Dts2Ware&iid=" + wares[1] + "&cid=" + d[0] + ",csc&op=form");
		sync(b, b.cid(), "costMethod.code", "costMethod.code", "3");
		b.get("engine.do?cmd=Dts2UpdateCostMethod&cid=" + b.cid() + "&op=form");
		assertEquals("*", field(b.get("engine.do?cmd=simple&cid=" + d[0] + "&op=form"), "costMethod.code"));
		b.get("engine.do?cmd=Dts2ResortWaresByCostMethods&cid=" + d[0] + "&op=form");
		String page = list(b, d[0], "wares");
		assertTrue(page, page.indexOf(wares[2]) < page.indexOf(wares[1]) && page.indexOf(wares[1]) < page.indexOf(wares[0]));
		b.get("engine.do?cmd=dts2.FillInReasson&cid=" + d[0] + "&op=form");
		page = list(b, d[0], "reasons");
		assertTrue(page, rows(page) == 1 && page.contains("Метод 1 неприменим"));
	}

	@Test
	public void j24CargoAndDcdGetTheirNumbersAndMarkingsTheirWaresNames() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		String page = create(b, "SetCargoNew", "Import21Declaration", d);
		assertTrue(field(page, "registrationNumber").endsWith(span(page, "iid").substring(span(page, "iid").length() - 4)));
		page = create(b, "SetDcdNew", "DcdDeclaration", d);
		assertEquals(field(page, "registrationNumber"), field(page, "outNumber"));
		child(b, d[0], "DcdWare", "wares", "description", "Кофе", "nomenclature.longName", "Кофе жареный", "unit.short", "кг");
		child(b, b.cid(), "Marking", "markings");
		page = b.get("engine.do?cmd=CopyToMarkings&cid=" + b.cid() + "&op=form");
		assertTrue(page, "КОФЕ ЖАРЕНЫЙ".equals(field(page, "name")) && "КГ".equals(field(page, "unit.short")));
	}

	@Test
	public void j25FccpPaymentsAreRecalculatedAndAFinalFccpIsMade() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		String page = create(b, "SetFccpNew", "FccpDeclaration", d);
		assertTrue(field(page, "fccpInternalNumber").matches("/\\dК11\\d{6}"));
		String id = span(page, "iid");
		b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "dtCustomCost", "5000");
		for (String n : new String[] { "1", "2" }) {
			child(b, d[0], "FccpWare", "wares", "customCost", n + "000", "correctCustomCost", n + "500");
			child(b, b.cid(), "FccpPayment", "payments", "mode.code", "2010", "featureCode.code", "ИУ", "paymentSum", n + "50",
					"beforeSum", n + "00", "subtraction", "50");
		}
		page = b.get("engine.do?cmd=fccp.FccpFillRecalcPayments,FccpRecomputeG12&cid=" + d[0] + "&op=form");
		assertTrue(page, "4 000".equals(field(page, "customCost")) && "100".equals(field(page, "DebtReturnSumm")));
		page = b.get("engine.do?cmd=ConvertFinalFccpChoose,ConvertFinalFccp&iid=" + id + "&typeName=FccpDeclaration&finalType=1&cid=csc&op=converted");
		assertTrue(page, page.contains("<td>ImportFccpDeclaration</td>"));
		b.get(page.substring(page.indexOf("engine.do?cmd=Load"), page.indexOf("\">", page.indexOf("engine.do?cmd=Load"))).replace("&amp;", "&"));
		String converted = b.cid();
		page = list(b, converted, "wares");
		assertTrue(page, page.contains("<td>1 500</td><td>1 500</td>") && page.contains("<td>2 500</td><td>2 500</td>"));
		page = list(b, converted, "recalcPayments");
		assertTrue(page, rows(page) == 1 && page.contains("<td>300</td><td>400</td><td>- 100</td>"));
	}

	@Test
	public void j26GuaranteeCertificateTakesTheEnsuringPersonOfTheSettings() throws Exception {
		store(new Object[] { "NewBelarusSubjectClassifier", "code", "192000011", "name", "ОАО Гарант", "city", "Минск" });
		Browser b = Browser.login("admin", "admin");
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
		String answer = sync(b, d[0], "methodDutyCost.code", "methodDutyCost.code", "3");
		assertTrue(answer, answer.contains("\"X\"") && answer.contains("Метод 2 неприменим") && !answer.contains("Метод 3 неприменим"));
		assertTrue(sync(b, w, "dealCost", "dealCost", "100").contains("\"names\":[\"customsCostCurrency\"],\"descriptions\":[\"\"],\"values\":[[\"100\"]]"));
		assertEquals("", field(b.get("engine.do?cmd=simple&cid=" + w + "&op=form"), "measureCostRub"));
		sync(b, w, "benefit", "benefit", "20");
		b.get("engine.do?cmd=Null,ChooseCurrencyG&cid=" + d[0] + ",csc&op=chooseCurrencyGdcc2Page");
		b.post("engine.do?cmd=ComputeCurrencyGdcc2&cid=" + b.cid() + "&op=form", "currency.code", "826", "currencyExchange.currency", "4",
				"currencyRatio", "1", "scale", "2");
		assertTrue(list(b, w, "positions").contains("<td>19</td><td>826</td>"));

		create(b, "SetDts2New", "Dts2Declaration", d);
		child(b, d[0], "Dts2Ware", "wares", "costMethod.code", "2");
		w = b.cid();
		assertTrue(sync(b, w, "m2g12a", "m2g11", "1000", "m2g12a", "100").contains("\"names\":[\"m2g16\"],\"descriptions\":[\"\"],\"values\":[[\"900\"]]"));
		child(b, d[0], "Dts2Ware", "wares", "m2g12a", "100");
		String withoutMethod = b.cid();
		b.get("engine.do?cmd=Null,ChooseCurrencyG&cid=" + d[0] + ",csc&op=chooseCurrencyGPage");
		b.post("engine.do?cmd=ComputeCurrencyGDcc&cid=" + b.cid() + "&op=form", "currency.code", "826", "currencyExchange.currency", "4",
				"currencyRatio", "1", "scale", "2");
		String page = list(b, w, "positions");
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
		assertTrue(sync(b, w, "customsCostRub", "customsCostRub", "345").contains("\"values\":[[\"10 000\"]]"));
		assertTrue(sync(b, w, "dealCostRub", "dealCostRub", "345").contains("\"customsCostCurrency\"],\"descriptions\":[\"\"],\"values\":[[\"10 000\"]]"));
	}

	@Test
	public void aDcc1ContractCostThatIsNotRateTimesPriceIsReported() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		create(b, "SetDcc1New", "Dcc1Declaration", d);
		child(b, d[0], "Dcc1Ware", "wares");
		String answer = sync(b, b.cid(), "contractCost", "invoiceCost", "2", "currencyRate.currency", "3", "contractCost", "5");
		assertTrue(answer, answer.contains("Цена сделки в рублях не равна курс * контрактная цена (Цена сделки в рублях = 6.0)."));
		assertTrue(sync(b, b.cid(), "contractCost", "contractCost", "6").contains("\"messages\":[]"));
	}

	@Test
	public void j27PiaDecisionIsInitialisedButNotOfferedWithoutTheLicence() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String page = create(b, "SetPIANew", "PIADecision", new String[1]);
		assertTrue(page, field(page, "declarationDate") != null && field(page, "uniqueKey").length() == 32 && "ADMIN".equals(field(page, "nick")));
		page = b.get("engine.do?cmd=simple&op=main");
		assertTrue(page.contains("Решения ПИА не входят в вашу лицензию.") && !page.contains("SetPIANew"));
	}
}
